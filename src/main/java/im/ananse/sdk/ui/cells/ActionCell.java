package im.ananse.sdk.ui.cells;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

/**
 * The base for running user actions inside the conversation
 */
public abstract class ActionCell extends CellBase {
    /**
     * A CellBase with a fixed title and icon. Subclasses use canExecute to report whether the
     * action can run now.
     */
    private final Integer iconRes;
    private final String title;


    /**
     * @param title   the title of the action
     * @param iconRes the icon resource of the action
     */
    public ActionCell(String title,  Integer iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * Return true if the action is possible
     *
     * @return true if possible
     */
    public abstract boolean canExecute();

    /**
     * Runs the action, e.g. starts the activity whose result onActivityResult takes.
     */
    public abstract void execute();

    /**
     * The state and result hooks do nothing by default: no state is saved, and onActivityResult
     * returns false.
     */
    public Parcelable saveState() {return null;}
    public void restoreState(Parcelable state) {}
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false;}
    public void onPermissionsResult(int requestCode, String permissions[], int grantResults[]) {}

    public String getTitle() {
        return title;
    }

    public Integer getIconRes() {
        return iconRes;
    }
}
