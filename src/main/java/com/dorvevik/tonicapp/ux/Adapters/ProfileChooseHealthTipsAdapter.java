/*
 * Shows exactly two rows: position 0 is the choices row, any other position the topics row. The
 * choices holder presets its six radio buttons in its constructor from isActive, weeklyLimit and
 * messageMethod. onBindViewHolder does nothing for it, so a rebind never resets what the user
 * changed. The topics holder adds one CheckBox per topic to a CheckBoxGroupView and ticks those
 * whose index is in selectedSubs. Radios go to onRadioButtonClicked, boxes to onCheckBoxGroup with
 * the topic's index.
 */
package com.dorvevik.tonicapp.ux.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.model.topic.Bn;
import com.dorvevik.tonicapp.shared.model.topic.Topic;
import com.dorvevik.tonicapp.ux.Activity.ChooseSmsHealthTipsActivity;
import com.dorvevik.tonicapp.ux.view.CheckBoxGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS health tips screen as two rows: the choices (tips on or off, one or two a week, by SMS
 * or app), preset from the saved subscription, and the grid of topics with a box each, ticked for
 * the selected ones. Every click goes to the activity, which saves it; a box reports its index in
 * the topic list.
 */
public class ProfileChooseHealthTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types for the two rows; onCreateViewHolder picks the layout from them.
     */
    private static final int TYPE_CHOICES = 0, TYPE_TOPICS = 1;

    private final ChooseSmsHealthTipsActivity activity;
    private final String messageMethod;
    private final int weeklyLimit;
    private final boolean isActive;
    private ArrayList<Topic> topics;
    private ArrayList<Long> selectedSubs;

    public ProfileChooseHealthTipsAdapter(ArrayList<Topic> topics, ChooseSmsHealthTipsActivity activity, String messageMethod,
                                          int weeklyLimit, boolean isActive, ArrayList<Long> selectedSubs) {
        this.topics = topics;
        this.activity = activity;
        this.messageMethod = messageMethod;
        this.weeklyLimit = weeklyLimit;
        this.isActive = isActive;
        this.selectedSubs = selectedSubs;
    }

    /** Only the topic grid is redrawn, so the choices keep what the user has clicked since. */
    public void updateData(ArrayList<Topic> topics, ArrayList<Long> selectedSubs) {
        this.topics = topics;
        this.selectedSubs = selectedSubs;
        // Position 1 is the topics row, so only its bind runs again.
        notifyItemChanged(1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CHOICES : TYPE_TOPICS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_CHOICES) {
            return new ChoicesHolder(inflater.inflate(R.layout.item_health_tips_choices, parent, false));
        }
        return new TopicsHolder(inflater.inflate(R.layout.item_health_tips_topics, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicsHolder) {
            ((TopicsHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    class ChoicesHolder extends RecyclerView.ViewHolder {
        ChoicesHolder(View view) {
            super(view);
            preset(view, R.id.radio_yes, isActive);
            preset(view, R.id.radio_no, !isActive);
            // Any limit other than 2 presets one a week: 0 and 3 both check radio_one.
            preset(view, R.id.radio_one, weeklyLimit != 2);
            preset(view, R.id.radio_two, weeklyLimit == 2);
            // A method that is neither SMS nor APP, including null, leaves both unchecked; calling
            // equalsIgnoreCase on the literal keeps null from throwing.
            preset(view, R.id.radio_sms, "SMS".equalsIgnoreCase(messageMethod));
            preset(view, R.id.radio_app, "APP".equalsIgnoreCase(messageMethod));
        }

        private void preset(View view, int id, boolean checked) {
            RadioButton radio = view.findViewById(id);
            radio.setChecked(checked);
            // The listener is set once here because this row is never rebound.
            radio.setOnClickListener(activity::onRadioButtonClicked);
        }
    }

    class TopicsHolder extends RecyclerView.ViewHolder {
        final CheckBoxGroupView group;
        final List<CheckBox> boxes = new ArrayList<>();

        TopicsHolder(View view) {
            super(view);
            group = view.findViewById(R.id.health_tips_topics);
        }

        void bind() {
            // Bangla only when the activity's current_language equals the LANGUAGE_BANGLA string;
            // every other language uses the En display.
            boolean bangla = activity.getString(R.string.LANGUAGE_BANGLA).equals(activity.current_language);
            // Starts at the number of boxes already made, so a rebind only adds boxes for new
            // topics: with 5 boxes and 7 topics, indexes 5 and 6 are added. Existing boxes keep
            // their text.
            for (int i = boxes.size(); i < topics.size(); i++) {
                Topic topic = topics.get(i);
                // A null display, language entry or name falls back to preferredTerm.
                Bn name = topic.getDisplay() == null ? null : bangla ? topic.getDisplay().getBn() : topic.getDisplay().getEn();
                CheckBox box = new CheckBox(activity);
                box.setText(name != null && name.getName() != null ? name.getName() : topic.getPreferredTerm());
                // The tag holds the index in topics; the loop below reads it back for the tick and
                // for the activity call.
                box.setTag(i);
                boxes.add(box);
                group.put(box);
            }
            for (CheckBox box : boxes) {
                int index = (Integer) box.getTag();
                // The listener is cleared before setChecked so the programmatic tick does not
                // reach onCheckBoxGroup as a user click.
                box.setOnCheckedChangeListener(null);
                // selectedSubs holds Long values, so the index is widened; an int would box to
                // Integer and never equal a Long.
                box.setChecked(selectedSubs.contains((long) index));
                box.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> activity.onCheckBoxGroup(index));
            }
        }
    }
}
