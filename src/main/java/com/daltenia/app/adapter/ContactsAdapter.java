package com.daltenia.app.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Device contacts with an e-mail address, from a cursor with the columns contact_id, display_name
 * and data1 (the address). A tap reports the contact; in MODE_SELECTION it also toggles the row's
 * selection.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SELECTION = 1;

    public interface ContactSelectionListener {
        void onContactSelected(int contactId, String name, String email);
    }

    private final ContactSelectionListener listener;
    private final Set<String> selectedEmails = new HashSet<>();
    private Cursor cursor;
    private int selectionMode = MODE_DEFAULT;

    public ContactsAdapter(ContactSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_activated_2, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        cursor.moveToPosition(position);
        holder.contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));
        holder.name = cursor.getString(cursor.getColumnIndex("display_name"));
        holder.email = cursor.getString(cursor.getColumnIndex("data1"));
        holder.nameView.setText(holder.name);
        holder.emailView.setText(holder.email);
        holder.itemView.setActivated(selectedEmails.contains(holder.email));
    }

    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView emailView;
        int contactId;
        String name;
        String email;

        ContactViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(android.R.id.text1);
            emailView = (TextView) view.findViewById(android.R.id.text2);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (selectionMode == MODE_SELECTION) {
                if (!selectedEmails.remove(email)) {
                    selectedEmails.add(email);
                }
                itemView.setActivated(selectedEmails.contains(email));
            }
            listener.onContactSelected(contactId, name, email);
        }
    }
}
