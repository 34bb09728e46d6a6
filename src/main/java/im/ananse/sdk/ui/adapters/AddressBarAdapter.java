package im.ananse.sdk.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.AtlasAvatar;
import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.util.TextDecor;

/**
 * Shows the contacts of the address bar.
 */
public class AddressBarAdapter extends RecyclerView.Adapter implements Request.Callback  {
    protected final ItemList<User> contacts;
    protected final UserStore contactStore;
    protected final Picasso picasso;
    private ContactClickListener listener;
    private TextDecor colors;

    public AddressBarAdapter(ChatClient client, UserStore contactStore, ItemList<User> contacts, Picasso picasso) {
        // The supplied list becomes the contact list and gets this adapter as its callback.
        this.contacts = contacts;
        this.contacts.setCallback(this);
        this.contactStore = contactStore;
        this.picasso = picasso;
    }

    /**
     * Returns the number of contacts.
     *
     * @return size of the contacts array.
     */
    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createContactViewHolder(parent, position);
    }

    public AddressBarAdapter setListener(ContactClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    public interface ContactClickListener {
        void onContactClicked(User contact);
    }

    /**
     * Modifies the UI of a ContactViewHolder given a contact's position in the list.
     *
     * @param holder a ContactViewHolder being updated.
     * @param position the position of the contact being bound.
     */
    public void bindContact(ContactViewHolder holder, int position) {
        // Bind Values
        User contact = contacts.get(position);
        holder.titleView.setText(contact.getName());

        holder.avatar.setParticipant(contact.getId());
        // Both branches set the email visibility and text because holders are reused. For a
        // non-full user the email text is still set but hidden.
        if (!contact.getFullUser()) {
            holder.titleView.setTextColor(colors.getHintTextColor());
            holder.emailView.setText(contact.getEmail());
            holder.emailView.setVisibility(View.GONE);
        } else {
            holder.titleView.setTextColor(colors.getPrimaryTextColor());
            holder.emailView.setText(contact.getEmail());
            holder.emailView.setVisibility(View.VISIBLE);
            holder.emailView.setTextColor(colors.getSecondaryTextColor());
        }

        // Set in both directions so a reused holder never keeps another contact's verified state.
        if (contact.getVerified())
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        else
            holder.verifiedIcon.setVisibility(View.GONE);
    }

    @Override
    public void onStart(Request request) {
        notifyDataSetChanged();
    }

    /**
     * Changes at single positions are ignored, so only onStart refreshes the bar.
     */
    @Override
    public void onItemChanged(Request request, int position) {

    }

    public void setColorScheme(TextDecor colors) {
        this.colors = colors;
    }


    /**
     * Insertions at single positions are ignored as well.
     */
    @Override
    public void onItemInserted(Request request, int position) {

    }

    /**
     * Creates and returns a view holder for a contact row.
     *
     * @param parent the ViewGroup being added to.
     * @param viewType the type of View being created.
     * @return a ViewHolder that displays the data of a single contact
     */
    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        // setColorScheme must be called before the first row is created, because colors is read
        // for the avatar style below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.atlas_address_bar_item, parent, false);
        view.setFocusable(true);
        ContactViewHolder holder = new ContactViewHolder(view, viewType);

        // Set up the avatar with the user store, image loader and style
        holder.avatar.init(contactStore, picasso).setStyle(colors.getTextStyle());

        return holder;
    }

    /**
     * Holds the views of a contact row.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected View itemView;

        /** the view that displays the AtlasAvatar of the item. **/
        protected AtlasAvatar avatar;
        /** The view that displays the name of the contact. **/
        protected TextView titleView;
        /** The view that displays the email of the contact. **/
        protected TextView emailView;
        /** The view that displays a verified icon in the contact. **/
        protected ImageView verifiedIcon;

        public ContactViewHolder(View root, int position) {
            super(root);
            this.itemView = root;
            avatar = (AtlasAvatar) root.findViewById(R.id.avatar);
            titleView = (TextView) root.findViewById(R.id.title);
            emailView = (TextView) root.findViewById(R.id.email);
            verifiedIcon = (ImageView) root.findViewById(R.id.verified_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // There is no null check, so setListener must be called before any row can be clicked.
            int position = getAdapterPosition();
            listener.onContactClicked(contacts.get(position));
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            listener.onContactClicked(contacts.get(position));
            // Reports the same contact as a click. Returning false leaves the long press
            // unconsumed.
            return false;
        }
    }
}
