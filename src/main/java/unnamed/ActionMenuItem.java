/*
 * Holds the data for one action menu row: its title, icon background resource, action id and a
 * divider flag that ActionMenuAdapter shows only when it equals 1.
 */
package unnamed;

public class ActionMenuItem {

    private String title;
    private int dividerVisibility;
    private int backgroundRes;
    private int actionId;

    public ActionMenuItem(int dividerVisibility, String title, int actionId, int backgroundRes) {
        this.dividerVisibility = dividerVisibility;
        this.title = title;
        this.actionId = actionId;
        this.backgroundRes = backgroundRes;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundRes(){
        return backgroundRes;
    }

    public int getDividerVisibility() {
        return dividerVisibility;
    }

    public void setDividerVisibility(int dividerVisibility) {
        this.dividerVisibility = dividerVisibility;
    }

    public int getActionId() {
        return actionId;
    }

}
