// Stand-in for the Nammu permission library (not the real library): the answer to one permission request.
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
