// Stand-in for the msdfgen program: takes MsdfGenerator's arguments and writes a single-channel signed distance PNG.
package standin;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class MsdfGen {
    public static void main(String[] args) throws Exception {
        String fontPath = null, charArg = null, out = null;
        int w = 32, h = 32;
        double range = 4;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-font" -> { fontPath = args[++i]; charArg = args[++i]; }
                case "-o" -> out = args[++i];
                case "-dimensions" -> { w = Integer.parseInt(args[++i]); h = Integer.parseInt(args[++i]); }
                case "-pxrange" -> range = Double.parseDouble(args[++i]);
                // Other arguments, the msdf mode and -autoframe among them, are skipped; the glyph
                // is always fitted to the image, which msdfgen does only with -autoframe.
                default -> { }
            }
        }
        if (fontPath == null || charArg == null || out == null) {
            System.err.println("usage: msdfgen msdf -font <file.ttf> <'c'|code> -o <out.png> -dimensions <w> <h> [-pxrange <n>] [-autoframe]");
            System.exit(1);
        }
        int c = charArg.length() >= 3 && charArg.startsWith("'") ? charArg.codePointAt(1) : Integer.decode(charArg);

        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(fontPath)).deriveFont(64f);
        Shape shape = font.createGlyphVector(new FontRenderContext(null, true, true), new String(Character.toChars(c))).getOutline();
        Rectangle2D b = shape.getBounds2D();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        if (!b.isEmpty()) {
            double scale = Math.min((w - 2 * range) / b.getWidth(), (h - 2 * range) / b.getHeight());
            AffineTransform t = new AffineTransform();
            t.translate((w - b.getWidth() * scale) / 2, (h - b.getHeight() * scale) / 2);
            t.scale(scale, scale);
            t.translate(-b.getX(), -b.getY());
            Shape s = t.createTransformedShape(shape);
            List<double[]> edges = new ArrayList<>();
            double[] p = new double[6];
            double mx = 0, my = 0, lx = 0, ly = 0;
            // Curves are flattened into line segments, so distances are to this polyline rather
            // than to the exact curved edges msdfgen measures.
            for (PathIterator it = s.getPathIterator(null, 0.05); !it.isDone(); it.next()) {
                int type = it.currentSegment(p);
                if (type == PathIterator.SEG_MOVETO) {
                    mx = lx = p[0];
                    my = ly = p[1];
                    continue;
                }
                double x = type == PathIterator.SEG_CLOSE ? mx : p[0], y = type == PathIterator.SEG_CLOSE ? my : p[1];
                edges.add(new double[]{lx, ly, x, y});
                lx = x;
                ly = y;
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double d = Double.MAX_VALUE;
                    for (double[] e : edges) d = Math.min(d, Line2D.ptSegDist(e[0], e[1], e[2], e[3], x + 0.5, y + 0.5));
                    if (!s.contains(x + 0.5, y + 0.5)) d = -d;
                    int v = (int) Math.round(Math.max(0, Math.min(1, d / range + 0.5)) * 255);
                    img.setRGB(x, y, v << 16 | v << 8 | v);
                }
            }
        }
        ImageIO.write(img, "png", new File(out));
    }
}
