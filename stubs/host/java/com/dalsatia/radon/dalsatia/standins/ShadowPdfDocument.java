// Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric
// lacks (there startPage throws "document is closed"). Each page is drawn on a Bitmap-backed
// canvas (graphicsMode=NATIVE) that also notes the text drawn on it; writeTo writes the pages as a
// real PDF: the page picture as a JPEG image plus the text as an invisible layer, so pdftoppm shows
// the pages and pdftotext / PdfBox read their text. Registered in robolectric.properties.
package com.dalsatia.radon.dalsatia.standins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** Pixels per PDF point of the page pictures. */
    private static final int SCALE = 2;
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");
    /** Widths (per 1000 units of size) of the text layer's characters 32..255, as Android measures them. */
    private static float[] widths;

    @RealObject
    private PdfDocument realDocument;
    private final List<PageCanvas> pages = new ArrayList<>();
    private PageCanvas currentPage;

    @Implementation
    protected long nativeCreateDocument() {
        // The platform returns a pointer to a native document here. This returns the fixed value
        // 1, and the document argument of the native methods below is never read.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        ReflectionHelpers.callInstanceMethod(realDocument, "throwIfClosed");
        ReflectionHelpers.callInstanceMethod(realDocument, "throwIfCurrentPageNotFinished");
        currentPage = new PageCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, currentPage),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        ReflectionHelpers.setField(realDocument, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        // Finishing compresses the page into a JPEG at quality 90, which is lossy, and recycles
        // its bitmap. The platform keeps drawn pages as vector content, whereas here lines and
        // text end up as pixels at SCALE pixels per point.
        currentPage.finish();
        pages.add(currentPage);
        currentPage = null;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        // The chunk argument, which the platform uses as its copy buffer, is ignored and bytes go
        // straight to out. Each call writes every page finished so far.
        PdfWriter w = new PdfWriter(out);
        int n = pages.size();
        w.object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(4 + 3 * i).append(" 0 R ");
        }
        w.object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        StringBuilder fontWidths = new StringBuilder();
        for (float width : widths()) {
            fontWidths.append(Math.round(width)).append(' ');
        }
        w.object(3, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding"
                + " /FirstChar 32 /LastChar 255 /Widths [" + fontWidths + "] >>");
        for (int i = 0; i < n; i++) {
            PageCanvas p = pages.get(i);
            int page = 4 + 3 * i;
            w.object(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + p.pageWidth + " " + p.pageHeight
                    + "] /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (page + 1) + " 0 R >>");
            byte[] content = p.content();
            w.stream(page + 1, "<< /Length " + content.length + " >>", content);
            w.stream(page + 2, "<< /Type /XObject /Subtype /Image /Width " + p.pageWidth * SCALE + " /Height "
                    + p.pageHeight * SCALE + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                    + p.jpeg.length + " >>", p.jpeg);
        }
        w.finish(1 + 3 + 3 * n - 1);
    }

    @Implementation
    protected void nativeClose(long document) {
        pages.clear();
    }

    private static synchronized float[] widths() {
        if (widths == null) {
            Paint paint = new Paint();
            paint.setTextSize(1000);
            widths = new float[224];
            for (int c = 32; c < 256; c++) {
                String s = new String(new byte[]{(byte) c}, WIN_ANSI);
                widths[c - 32] = paint.measureText(s);
            }
        }
        return widths;
    }

    /** Writes numbered objects and the cross-reference table. */
    private static class PdfWriter {
        private final OutputStream out;
        private final List<Integer> offsets = new ArrayList<>();
        private int position;

        PdfWriter(OutputStream out) throws IOException {
            this.out = out;
            write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(WIN_ANSI));
        }

        private void write(byte[] bytes) throws IOException {
            out.write(bytes);
            position += bytes.length;
        }

        private void begin(int number) throws IOException {
            while (offsets.size() < number) {
                offsets.add(0);
            }
            offsets.set(number - 1, position);
            write((number + " 0 obj\n").getBytes(WIN_ANSI));
        }

        void object(int number, String body) throws IOException {
            begin(number);
            write((body + "\nendobj\n").getBytes(WIN_ANSI));
        }

        void stream(int number, String dictionary, byte[] data) throws IOException {
            begin(number);
            write((dictionary + "\nstream\n").getBytes(WIN_ANSI));
            write(data);
            write("\nendstream\nendobj\n".getBytes(WIN_ANSI));
        }

        void finish(int count) throws IOException {
            int xref = position;
            StringBuilder sb = new StringBuilder("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                sb.append(String.format(Locale.US, "%010d 00000 n \n", offset));
            }
            sb.append("trailer\n<< /Size ").append(count + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            write(sb.toString().getBytes(WIN_ANSI));
            out.flush();
        }
    }

    /** A page: a Bitmap-backed canvas in page units that notes each text it draws. */
    static class PageCanvas extends Canvas {
        final int pageWidth, pageHeight;
        private Bitmap bitmap;
        private final StringBuilder text = new StringBuilder();
        byte[] jpeg;

        PageCanvas(int pageWidth, int pageHeight) {
            this(pageWidth, pageHeight, Bitmap.createBitmap(pageWidth * SCALE, pageHeight * SCALE, Bitmap.Config.ARGB_8888));
        }

        private PageCanvas(int pageWidth, int pageHeight, Bitmap bitmap) {
            super(bitmap);
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.bitmap = bitmap;
            bitmap.eraseColor(Color.WHITE);
            scale(SCALE, SCALE);
        }

        @Override
        public int getWidth() {
            return pageWidth;
        }

        @Override
        public int getHeight() {
            return pageHeight;
        }

        void finish() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            jpeg = stream.toByteArray();
            bitmap.recycle();
            bitmap = null;
        }

        /** The page picture over the whole page, then the invisible text layer. */
        byte[] content() {
            String s = "q " + pageWidth + " 0 0 " + pageHeight + " 0 0 cm /Im0 Do Q\nBT 3 Tr\n" + text + "ET\n";
            return s.getBytes(WIN_ANSI);
        }

        private void note(CharSequence chars, float x, float y, Paint paint) {
            // spaces as plain spaces; a sign WinAnsi lacks by its compatibility form (the Fahrenheit sign as degree + F)
            StringBuilder plain = new StringBuilder();
            CharsetEncoder winAnsi = WIN_ANSI.newEncoder();
            for (char c : chars.toString().replaceAll("\\p{Zs}", " ").toCharArray()) {
                plain.append(winAnsi.canEncode(c) ? String.valueOf(c)
                        : Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC));
            }
            String s = plain.toString();
            if (s.trim().isEmpty() || bitmap == null) {
                return;
            }
            float width = paint.measureText(s);
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= width / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= width;
            }
            float[] m = new float[9];
            getMatrix().getValues(m);
            float[] point = {x, y};
            getMatrix().mapPoints(point);
            float scaleX = m[Matrix.MSCALE_X] / SCALE;
            float size = paint.getTextSize() * m[Matrix.MSCALE_Y] / SCALE;
            if (size <= 0) {
                return;
            }
            byte[] bytes = s.getBytes(WIN_ANSI);
            float layerWidth = 0;
            StringBuilder literal = new StringBuilder("(");
            for (byte b : bytes) {
                int c = b & 0xff;
                layerWidth += c >= 32 ? widths()[c - 32] : 0;
                if (c == '(' || c == ')' || c == '\\') {
                    literal.append('\\').append((char) c);
                } else if (c < 32 || c > 126) {
                    literal.append(String.format(Locale.US, "\\%03o", c));
                } else {
                    literal.append((char) c);
                }
            }
            literal.append(')');
            float stretch = layerWidth > 0 ? 100f * width * scaleX / (layerWidth * size / 1000f) : 100f;
            text.append(String.format(Locale.US, "/F1 %.2f Tf %.1f Tz 1 0 0 1 %.2f %.2f Tm %s Tj\n",
                    size, stretch, point[0] / SCALE, pageHeight - point[1] / SCALE, literal));
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            note(new String(text, index, count), x, y, paint);
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            note(text, x, y, paint);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            note(text.substring(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            note(text.subSequence(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                float x, float y, boolean isRtl, Paint paint) {
            note(new String(text, index, count), x, y, paint);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                float x, float y, boolean isRtl, Paint paint) {
            note(text.subSequence(start, end), x, y, paint);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }
    }
}
