/*
 * Abstract hook for row and cell attributes built from arbitrary data; renderer holds one of three
 * constants, starts at BODY_RENDERER, and setRenderer stores any int unchecked.
 */
package evreren.common;

public abstract class CBCGridHandler {
    public static final int BODY_RENDERER = 0;
    public static final int FOOTER_RENDERER = 1;
    public static final int OLAP_RENDERER = 2;
    private int renderer = BODY_RENDERER;
    public CBCGridHandler() {
    }
    public abstract CellData getRowAttributes(Object data);
    public abstract CellData getCellAttributes(String colId, Object data);
    public int getRenderer() {
        return this.renderer;
    }
    public void setRenderer(int rendererVal) {
        this.renderer = rendererVal;
    }
}
