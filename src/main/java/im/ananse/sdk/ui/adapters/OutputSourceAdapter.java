/*
 * Shows audio output choices in a RecyclerView and reports the one tapped. The caller hands in a
 * list of OutputSource values through setItems, and each row shows one name. A tap looks up the
 * row's item by its current adapter position and passes that position, the item's type and its
 * name to the listener given at construction.
 */
package im.ananse.sdk.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.ananse.sdk.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio outputs a call can use; a tap reports the output picked.
 */
public class OutputSourceAdapter extends RecyclerView.Adapter<OutputSourceAdapter.ViewHolder> {
    private final OnSourceSelectedListener listener;
    /**
     * Starts empty, so getItemCount returns 0 before setItems is called.
     */
    private List<OutputSource> items = new ArrayList<>();

    public OutputSourceAdapter(OnSourceSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<OutputSource> items) {
        // The list is kept as given, not copied, and a null list makes getItemCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.atlas_output_source_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.title);
            // The whole row, not just the title, takes the tap.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it matches the row's place in the current list.
            OutputSource source = items.get(getAdapterPosition());
            // The listener is not null-checked, so the constructor must receive a real one.
            listener.onSourceSelected(getAdapterPosition(), source.getType(), source.getName());
        }
    }

    public interface OnSourceSelectedListener {
        void onSourceSelected(int position, int type, String name);
    }

    /**
     * An audio output: type 1 is the speakerphone, 2 the handset, 3 a Bluetooth device.
     */
    public static class OutputSource {
        private final int type;
        private final String name;

        public OutputSource(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
