/*
 * Image resizing helpers built on ImageIO and Java2D. The constructor loads one source image and
 * works out a sibling thumbnail path. zoomByScale and zoomBySize redraw that image at a new size
 * and write it to the thumbnail path in the source's format. Tosmallerpic uses none of that state:
 * it reads a file from a directory, pads it to a white square, shrinks it and writes a JPEG
 * through writeJpeg. Each write method returns the output path, or "" when its caught failure
 * occurs.
 */
package com.drarano.dview8.coreserver.utils;

import com.drarano.dview8.common.utils.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import lombok.extern.slf4j.Slf4j;
import org.w3c.dom.Element;

@Slf4j
public class PicUtils {

    /**
     * Set once by the constructor and shared by both zoom methods.
     */
    private String thumbPath;
    private int width;
    private int height;
    private BufferedImage image;
    private String formatName;

    public PicUtils(String path) {
        try {
            // Example: "/img/photo.png" gives formatName "png" and thumbPath "/img/photo_s.png". A
            // read IOException is only logged, leaving image null and both sizes 0 for later
            // calls.
            int indexOf = path.lastIndexOf(".");
            formatName = path.substring(indexOf + 1);
            //缩略图路径
            thumbPath = path.substring(0, indexOf) + "_s" + "." + formatName;
            image = ImageIO.read(new File(path));
            width = image.getWidth();
            height = image.getHeight();
        } catch (IOException e) {
            log.info("picUtils  failed---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * 缩放
     *
     * @param per 缩放的等级
     */
    public String zoomByScale(double per) {
        OutputStream out = null;
        try {
            // Sizes are truncated toward zero, so per 0.5 on an 801x600 image gives 400x300. A per
            // that makes either side 0 throws, and the catch turns that into "".
            int w = (int) (per * width);// 宽
            int h = (int) (per * height); // 高
            Image img = image.getScaledInstance(w, h, Image.SCALE_DEFAULT);
            // TYPE_INT_RGB has no alpha channel, so transparent areas of a PNG source are not
            // transparent in the output.
            BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2d = bufferedImage.createGraphics();
            graphics2d.drawImage(img, 0, 0, null);
            graphics2d.dispose();

            // Both zoom methods write to the same thumbPath, so a later call overwrites the file
            // from an earlier one.
            out = new FileOutputStream(thumbPath);
            ImageIO.write(bufferedImage, formatName, out);
        } catch (Exception e) {
            log.info("picUtils zoomByScale failed---{}", Utils.getErrorMsg(e));
            return "";
        } finally {
            // The stream is closed even when writing fails, and an error while closing is only
            // logged.
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException ex) {
                log.info("picUtils zoomByScale failed---{}", Utils.getErrorMsg(ex));
            }
        }

        return thumbPath;
    }

    /**
     * 缩放
     *
     * @param width  指定宽
     * @param height 指定高
     */
    public String zoomBySize(int width, int height) {
        OutputStream out = null;
        try {
            // The width and height parameters shadow the fields. The output is stretched to
            // exactly that size with no aspect correction, so an 800x600 source at 100x100 is
            // squashed. Only IOException is caught here.
            Image bi = this.image.getScaledInstance(width, height, Image.SCALE_DEFAULT);
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2d = bufferedImage.createGraphics();
            graphics2d.drawImage(bi, 0, 0, null);
            graphics2d.dispose();

            out = new FileOutputStream(thumbPath);
            ImageIO.write(bufferedImage, formatName, out);
        } catch (IOException ex) {
            log.info("picUtils zoomBySize failed---{}", Utils.getErrorMsg(ex));
            return "";
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException ex) {
                log.info("picUtils zoomBySize failed---{}", Utils.getErrorMsg(ex));
            }
        }

        return thumbPath;
    }


    /**
     * Tosmallerpic(图片压缩方法).
     * <p>
     * 方法描述：将源图片输出为同样比例，指定大小的目标图片
     *
     * @param dir    the dir
     * @param newdir the newdir
     * @param srcImg the src img
     * @param w      the width
     * @param h      the height
     * @param per    the quality
     * @return String string
     */
    public String Tosmallerpic(String dir, String newdir,
                               String srcImg, int w, int h, float per) {
        // Pads the image to a white square with the picture centred, then shrinks it. Example: a
        // 400x200 source with w=h=100 is drawn at y=100 on a 400x400 canvas. r1=r2=4, so the
        // output is 100x100 and is named "c_"+srcImg in newdir.
        File srcFile = null;
        Image srcImage = null;
        String newimgPath = newdir + File.separator + "c_" + srcImg;
        try {

            srcFile = new File(dir + File.separator + srcImg);

            srcImage = javax.imageio.ImageIO.read(srcFile);

            int srcWidth = srcImage.getWidth(null);
            int srcHeight = srcImage.getHeight(null);
            int x = 0;
            int y = 0;
            double r1 = srcWidth * 1.0 / (w * 1.0);
            double r2 = srcHeight * 1.0 / (h * 1.0);

            BufferedImage image = null;
            // The canvas is a square whose side is the longer source edge. The shorter edge is
            // centred with integer division, so an odd difference leaves the extra pixel below or
            // to the right.
            if (srcWidth > srcHeight) {

                image = new BufferedImage(srcWidth, srcWidth, BufferedImage.TYPE_INT_RGB);
            } else if (srcWidth < srcHeight) {
                image = new BufferedImage(srcHeight, srcHeight, BufferedImage.TYPE_INT_RGB);
            } else {
                image = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_RGB);
            }

            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            if (srcWidth > srcHeight) {
                g.fillRect(0, 0, srcWidth, srcWidth);
                //开启是否居中显示
                y = (srcWidth - srcHeight) / 2;
                g.drawImage(srcImage, x, y, srcWidth, srcHeight, Color.white, null);
            } else if (srcWidth < srcHeight) {
                g.fillRect(0, 0, srcHeight, srcHeight);
                //开启是否居中显示
                x = (srcHeight - srcWidth) / 2;
                g.drawImage(srcImage, x, y, srcWidth, srcHeight, Color.white, null);
            } else {
                // A square source is redrawn at its own size, with no padding.
                Image diamage = srcImage.getScaledInstance(srcWidth, srcHeight, Image.SCALE_SMOOTH);
                g.drawImage(diamage, 0, 0, null);
            }
            g.dispose();

            srcImage = image;
            srcWidth = image.getWidth();
            srcHeight = image.getHeight();
            r1 = srcWidth * 1.0 / (w * 1.0);
            r2 = srcHeight * 1.0 / (h * 1.0);

            // Each side shrinks only when it exceeds its target, so a 50x50 source with w=h=100 is
            // written at 50x50. With unequal w and h the square is stretched: a 400x400 canvas
            // with w=200, h=100 becomes 200x100.
            if (srcWidth > w) {
                srcWidth = (int) Math.round(srcWidth / r1);
            }
            if (srcHeight > h) {
                srcHeight = (int) Math.round(srcHeight / r2);
            }

            BufferedImage bufferedImage = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_INT_RGB);

            Image diamage = srcImage.getScaledInstance(srcWidth, srcHeight, Image.SCALE_SMOOTH);

            bufferedImage.getGraphics().drawImage(diamage, 0, 0, null);

            FileOutputStream out = new FileOutputStream(newimgPath);

            // Always written as JPEG at 100 dpi, whatever the extension in srcImg. An IOException
            // returns "".
            this.writeJpeg(100, bufferedImage, per, out);
            out.close();
        } catch (IOException e) {
            log.info("picUtils Tosmallerpic failed---{}", Utils.getErrorMsg(e));
            return "";
        }
        return newimgPath;
    }

    /**
     * @param dpi       dpi, may be null
     * @param out       FileOutputStream
     * @param bImage    BufferedImage
     * @param quality   float 0.0-1.0
     * @throws IOException IOException
     */
    private void writeJpeg(Integer dpi, BufferedImage bImage, float quality, FileOutputStream out) throws IOException {
        // Uses the first JPEG writer ImageIO offers and the default metadata for this image type.
        // The ImageOutputStream is closed here; the caller still closes the FileOutputStream.
        ImageWriter writer = ImageIO.getImageWritersBySuffix("jpg").next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        JPEGImageWriteParam param = null;
        IIOMetadata data = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bImage), null);
        if (dpi != null) {
            // When dpi is given, the Xdensity and Ydensity attributes of the app0JFIF node in the
            // tree from getAsTree are set to it.
            Element tree = (Element) data.getAsTree("javax_imageio_jpeg_image_1.0");
            Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
            jfif.setAttribute("Xdensity", Integer.toString(dpi));
            jfif.setAttribute("Ydensity", Integer.toString(dpi));
        }
        // Float between 0-1.
        if (quality >= 0 && quality <= 1) {
            // A quality outside 0..1 leaves param null, and the writer then uses its own default
            // compression.
            param = (JPEGImageWriteParam) writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
        }
        writer.write(data, new IIOImage(bImage, null, null), param);
        ios.close();
        writer.dispose();

    }
}
