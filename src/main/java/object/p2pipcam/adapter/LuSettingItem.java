package object.p2pipcam.adapter;

/**
 * One row of a settings-style list. celltype: 0 general, 1 split, 4 corner button, 5 centred text.
 */
public class LuSettingItem {
    public int celltype;
    public String cellid;
    public boolean bHasBottomLine;

    public LuSettingItem(int celltype, String cellid, boolean bHasBottomLine) {
        this.celltype = celltype;
        this.cellid = cellid;
        this.bHasBottomLine = bHasBottomLine;
    }
}
