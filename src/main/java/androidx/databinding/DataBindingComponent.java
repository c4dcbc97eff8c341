// Written in place of what the data binding compiler generates (this build runs no such compiler): the app has no
// instance binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
