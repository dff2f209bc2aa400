// Stand-in for Jade's box styles: a box's border colours and width.
package snownee.jade.api.ui;

public class BoxStyle {
    private static final GradientBorder TRANSPARENT = new GradientBorder();

    public static GradientBorder getTransparent() { return TRANSPARENT; }

    public static class GradientBorder extends BoxStyle implements Cloneable {
        /** One colour per side. */
        public int[] borderColor = new int[4];
        public float borderWidth;

        @Override
        public GradientBorder clone() {
            GradientBorder b = new GradientBorder();
            b.borderColor = borderColor.clone();
            b.borderWidth = borderWidth;
            return b;
        }
    }
}
