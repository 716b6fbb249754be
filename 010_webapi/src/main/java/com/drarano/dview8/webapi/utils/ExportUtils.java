/*
 * Turns lists of objects and report data into downloadable PDF, XLS and CSV files, sent through an
 * HttpServletResponse or written to a local file. The generic exporters reflect each element's
 * attributes through ObjectTransferUtils into a header row and value rows. The report exporters
 * walk a Report's JSON reportDatas, split each entry into content sections, and give each section
 * a table whose titles, column widths and cell texts are chosen by report type and content key,
 * with an optional base64 chart. PDF helpers share a top-down vertical cursor and the mutable
 * pageWidth and pageHeight fields, which getAdjustPage or createPdf set before pages are laid out.
 */
package com.drarano.dview8.webapi.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.report.DeviceDetailData;
import com.drarano.dview8.common.model.report.GeneratorDevice;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.utils.ObjectTransferUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.webapi.dto.input.report.ReportDownloadInDto;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;
import org.springframework.util.FileCopyUtils;

/**
 * Spring keeps a single instance of this bean, so the layout fields below are shared by every
 * caller; organizationDBService is consulted only by getSystemTimeZoneInterval when no time zone
 * string is passed in.
 */
@Component
public class ExportUtils {

    /**
     * Used for one debug message in createPdf and for the text of a cell that failed to render in
     * insertTableCellContent.
     */
    private static final Logger log = LoggerFactory.getLogger(ExportUtils.class);
    /**
     * Static prefix put in front of generated file names. createPdf writes to it directly when
     * there is no response, and createPdf, createExcelPoi, createCsv and the empty-data branch of
     * downloadReporXls URL-encode it into the Content-Disposition name. downloadReportPdf and the
     * non-empty downloadReporXls name leave it out, so a response-less downloadReportPdf writes
     * relative to the working directory. A null prefix becomes the text "null" through string
     * concatenation.
     */
    public static String filePath;

    public final int PAGE_SIZE = 10000;

    public final int PAGE_SIZE_Device = 5000;

    /**
     * Source of the fallback time zone: getSystemTimeZoneInterval reads the first organization
     * returned by queryAll.
     */
    @Autowired
    private OrganizationDBService organizationDBService;

    /**
     * Charset for createCsv's response and writer; createPdf, createExcelPoi and downloadReporXls
     * each declare a local variable of the same name and value instead.
     */
    private String utf = "UTF-8";

    /**
     * Default only. getAdjustPage and createPdf overwrite pageHeight and pageWidth, and the layout
     * code reads the latest values, not the size of the page currently being drawn. This bean is
     * shared, so createPdf and downloadReportPdf are synchronized: one PDF is drawn at a time.
     */
    private float pageHeight = 842;

    /**
     * Current page width in points. getColLength, writeTableRow, writeTableCol,
     * setPageHeadAndFooter, addText and setPageHeadAndHome all read it, so it has to describe the
     * page being drawn; its starting value of 558 also fixes the initial tableWid.
     */
    private float pageWidth = 558;

    /**
     * Outer margin in points and the unit most offsets are written in: header text sits at
     * pageHeight - 20, the footer text at 20 - 2 * 2 = 16, and a fresh data page starts its cursor
     * at pageHeight - 40.
     */
    private float pageMargin = 20;

    /**
     * handleOtherReport opens a new page when its cursor falls below 1.9 times this value, 95
     * points; addPic uses it as the bottom reserve and as the top offset of a page it adds.
     */
    private float pageBottomMargin = 50;

    /**
     * Inner cell padding: text starts this far right of a column line, and the wrapping helpers
     * subtract twice this value, 4 points, from a column's width before dividing text into lines.
     */
    private float tableMargin = 2;

    /**
     * Usable table width. The initializer gives 558 - 40 = 518, but getColLength recomputes it
     * from the current pageWidth on every call, for example 595.28 - 40 = 555.28 on portrait A4
     * and 801.89 on landscape A4.
     */
    private float tableWid = pageWidth - 2 * pageMargin;

    /**
     * Height of a single-line table row in points. A row whose text wraps to rate lines is 24 + 24
     * * (rate - 1) * 0.3 high, so rate 3 gives 38.4 points.
     */
    private float tableRowHeight = 24;

    /**
     * Font size that width measurements assume. PDFBox reports glyph widths in thousandths of the
     * font size, so a measurement is 7 * getStringWidth(text) / 1000; title measurements use 8
     * instead.
     */
    private float tableFontSize = 7;

    /**
     * Draws one unwrapped line of text with its baseline at the absolute point (textx, texty) in a
     * fixed text colour; showText throws if a character cannot be encoded by the font.
     */
    private static void addPdfText(PDPageContentStream contents, String title, float textx, float texty, int fontSize, PDFont font)
            throws IOException {
        contents.setFont(font, fontSize);
        contents.setNonStrokingColor(new Color(25, 44, 68));
        contents.beginText();
        contents.newLineAtOffset(textx, texty);
        contents.showText(title);
        contents.endText();
    }


    /**
     * Draws the grid for createPdf. Lines start at x = 582 and add tableWidth, which the caller
     * passes as a negative number, so horizontal lines run leftwards and each vertical line lies
     * one colWidth further left. The top line is at 345, at 455 for the two named DTO classes, or
     * at 730 (740 on later pages) when there is no image; an image also shrinks the usable height
     * from the caller's 680 to 365. The row count is that height divided by the integer row
     * height, at least one. Returns the y of the bottom line, the caller's page-break threshold.
     */
    private static <T> float drawTable(PDPageContentStream contents, String base64, int cols, float rowHeight, float tableWidth,
            int tableHeight, String objName, int totalRow, boolean isFirst) throws IOException {
        if (!Utils.isEmpty(base64)) {
            tableHeight = 365;
        }

        float colWidth = tableWidth / cols;
        int rows = Math.max(1, tableHeight / (int) rowHeight);
        float nexty = 345;
        if ("ApplicationPdfOutDto".equals(objName) || "ProtocolPdfOutDto".equals(objName)) {
            nexty = 455;
        }
        if ("".equals(base64) || base64 == null) {
            nexty = 730;
            if (!isFirst) {
                nexty = 740;
            }
        }

        // The vertical lines need the original top, because nexty is moved down while the
        // horizontal lines are drawn.
        float fixedNextY = nexty;
        // With fewer rows than a page holds, the grid shrinks to those rows: totalRow 5 with rows
        // 34 gives 5 % 34 = 5, so rows becomes 5 and six horizontal lines are drawn. A totalRow of
        // rows or more keeps the full page height.
        int leftRow = totalRow % rows;
        if (leftRow < rows && totalRow > 0 && totalRow < rows) {
            rows = leftRow;
        }

        float y = 0;
        float nextx = 582;

        // draw line
        for (int i = 0; i <= rows; i++) {
            contents.moveTo(nextx, nexty);
            contents.setStrokingColor(new Color(232, 232, 232));
            contents.setNonStrokingColor(new Color(232, 232, 232));
            // Outer borders get a thicker stroke than the inner lines.
            if (i == 0 || i == rows) {
                contents.setLineWidth((float) 0.1);
            } else {
                contents.setLineWidth((float) 0.01);
            }
            contents.lineTo(nextx + tableWidth, nexty);
            contents.stroke();
            // bottom line
            if (i == rows) {
                // The last horizontal line's y is where the vertical lines end, and it becomes the
                // return value.
                y = nexty;
            }

            // next ref
            if (nexty > rowHeight) {
                // The cursor stops moving once it is within one row height of the page bottom, so
                // further lines of an oversized grid are drawn at the same height instead of below
                // zero.
                nexty -= rowHeight;
            }
        }

        for (int i = 0; i <= cols; i++) {
            contents.moveTo(nextx, fixedNextY);
            contents.setStrokingColor(new Color(232, 232, 232));
            contents.setNonStrokingColor(new Color(232, 232, 232));
            if (i == 0 || i == cols) {
                contents.setLineWidth((float) 0.1);
            } else {
                contents.setLineWidth((float) 0.01);
            }
            contents.lineTo(nextx, y);
            contents.stroke();
            // next ref is table width divide cols length
            nextx += colWidth;
        }
        return y;

    }

    /**
     * Returns the estimated width, 6 points per character, of the longest element's text; {"id",
     * "name"} gives 4 * 6 = 24. An empty array throws ArrayIndexOutOfBoundsException at title[0],
     * and a null element throws NullPointerException.
     */
    private static int arrayMaxLength(Object[] title) {
        int index = 0;
        for (int i = 0; i < title.length; i++) {
            if (title[i].toString().length() > title[index].toString().length()) {
                index = i;
            }
        }

        return computeWidth(title[index].toString());
    }

    /**
     * Fixed 6 points per character regardless of font; the overload taking a PDFont measures real
     * glyph widths at size 10.
     */
    private static int computeWidth(String text) {
        return 6 * text.length();
    }

    /**
     * Generic PDF export: a title, an optional chart image, and a grid with one column per
     * reflected attribute of the first element and one row per element, continued on extra pages
     * that do not repeat the header row. With a response the PDF is streamed as a download;
     * without one it is written under filePath.
     */
    public synchronized <T> void createPdf(List<T> datas, String base64, String reportTitle, HttpServletResponse response) throws Exception {
        // write to browser
        OutputStream outputStream = null;

        // create pdf document
        PDDocument document = new PDDocument();

        // create page
        PDPage page = null;

        // The font is read from the classpath and loaded as a Type 0 font, which PDFBox embeds as
        // a subset, so text is not limited to a simple font's single-byte encoding as long as the
        // font has the glyphs; it is loaded per call because a loaded font belongs to one
        // document.
        ClassPathResource fontResource = new ClassPathResource("reportPic/TaipeiSansTCBeta-Light.ttf");
        PDFont font = PDType0Font.load(document, fontResource.getInputStream());

        // add first page
        page = new PDPage();
        document.addPage(page);

        // create page content then write to document. Must be created after save to document
        PDPageContentStream contents = new PDPageContentStream(document, page);
        // A PDPage built without arguments is US Letter, 612 x 792 points, so the title baseline
        // lands at 792 - 35 = 757 and starts at x = 612 / 2 - 65 = 241.
        float pdfHeight = page.getMediaBox().getHeight() - 35;
        float pdfWidth = page.getMediaBox().getWidth() / 2 - 65;

        // pdf header
        pageWidth = PDRectangle.A4.getWidth();
        // The grid width is the A4 width less both margins, negated for drawTable's right-to-left
        // layout: -(595.28 - 40) = -555.28, even though this page is Letter size. pageWidth has
        // just been set on the shared field.
        float tableWidth = -(pageWidth - 2 * pageMargin);
        addPdfText(contents, reportTitle, pdfWidth, pdfHeight, 20, font);

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Name used when there is no data; it is replaced by a class-based name once data exists.
        // The whole path, directory included, is URL-encoded into the download name.
        String pdfFilePath = filePath + "report" + dateFormat.format(new Date()) + ".pdf";
        String utf = "UTF-8";

        // reset() drops any headers or buffered body already set on the response before the
        // download headers are applied.
        if (response != null) {
            response.reset();
            response.setHeader("Content-type", "application-download");
            response.setContentType("application/x-download;charset=utf-8");
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "no-cache");
            outputStream = response.getOutputStream();
        }

        // no data
        if (Utils.isEmpty(datas)) {
            if (response == null) {
                outputStream = new FileOutputStream(new File(pdfFilePath));
            } else {
                response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(pdfFilePath, utf));
            }
            // Empty or null data still produces a one-page PDF with the title and a "No Data!"
            // line.
            addPdfText(contents, "No Data!", 30, 750, 20, font);
            contents.close();
            document.save(outputStream);
            document.close();
            return;
        }

        // The column set, file name and layout offsets all come from the first element's runtime
        // class; later elements are reflected separately, so each has to expose at least as many
        // attributes as the first for the cell loop below.
        Object o = datas.get(0);
        String objName = o.getClass().getSimpleName();
        pdfFilePath = filePath + objName + dateFormat.format(new Date()) + ".pdf";
        if (response == null) {
            outputStream = new FileOutputStream(new File(pdfFilePath));
        } else {
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(pdfFilePath, utf));
        }

        // create temp out file
        String outFilePath = filePath + "/" + UUID.randomUUID() + ".png";
        File outFile = new File(outFilePath);

        // The image arrives as a data URL and only the text after "base64," is decoded; a string
        // without that marker throws ArrayIndexOutOfBoundsException at arr[1].
        if (base64 != null && !"".equals(base64)) {
            String[] arr = base64.split("base64,");
            byte[] byteArray = Base64.decodeBase64(arr[1]);
            addPic("analyzer", byteArray, 0, contents, document);

            // delete tmp file
            boolean outDelete = outFile.delete();
            log.debug("out file delete is ---{}", outDelete);
        }

        // table header
        String[] title = ObjectTransferUtils.generateObjAttr(o);
        // Estimated width of the longest attribute name, 6 points per character.
        int maxTiltleLength = arrayMaxLength(title);

        float cellMargin = 1.5f;
        // table columns and rows
        int cols = title.length;
        int maxLen = 0;
        int maxHigh = 16;

        Object temp = null;
        // This first pass only measures: the longest formatted cell text anywhere in the list sets
        // one row height shared by every row.
        for (int i = 0; i < datas.size(); i++) {
            Object obj = datas.get(i);
            String[] titl = ObjectTransferUtils.generateObjAttr(obj);
            Object[] value = new Object[titl.length];
            for (int t = 0; t < titl.length; t++) {
                temp = ObjectTransferUtils.generateAttrValue(titl[t], obj);
                value[t] = Utils.formateString(temp == null ? "" : temp.toString());

            }
            int maxContentLen = arrayMaxLength(value);
            if (maxContentLen > maxLen) {
                maxLen = maxContentLen;
            }
        }
        if (maxTiltleLength > maxLen) {
            maxLen = maxTiltleLength;
        }
        // Example: 5 columns give colWidth -555.28 / 5 = -111.06; a longest text of 30 characters
        // (180 points) makes contentRows 180 / 111.06 = 1.62 and rowHeight 16 * (1.62 + 0.8) =
        // 38.7.
        float colWidth = tableWidth / cols;
        float contentRows = maxLen / Math.abs(colWidth);
        float rowHeight = maxHigh * (contentRows + 0.8f);
        int tableHeight = 680;
        // One extra row is counted for the header line.
        float y = drawTable(contents, base64, cols, rowHeight, tableWidth, tableHeight, objName, datas.size() + 1, true);
        // Text starts 1.5 points inside the column that lies against x = 582, for example 582 -
        // 111.06 + 1.5 = 472.44. The loops below fill columns from the last attribute to the first
        // while textx moves left, so attributes read left to right in their natural order.
        float textx = 582 + colWidth + cellMargin; // start x position
        // Baselines start 12 points below the grid top for the 345 and 455 cases and 10 points
        // below the 730 top used without an image.
        float texty = 333; // star y position
        if ("ApplicationPdfOutDto".equals(objName) || "ProtocolPdfOutDto".equals(objName)) {
            texty = 443;
        }
        if ("".equals(base64) || base64 == null) {
            texty = 720;
        }

        // draw table row 1
        for (int j = cols - 1; j >= 0; j--) {
            String text = title[j];
            insertTableCellContent(document, contents, contentRows, colWidth, text, textx, texty, font);
            textx += colWidth;
        }
        // next row
        texty -= rowHeight;
        textx = 582 + colWidth + cellMargin;

        // Rows still to draw; drawTable receives it on a continuation page so the last page's grid
        // is only as tall as its remaining rows.
        int totalRow = datas.size();
        for (int i = 0; i < datas.size(); i++) {
            Object obj = datas.get(i);
            String[] titl = ObjectTransferUtils.generateObjAttr(obj);
            Object[] value = new Object[titl.length];
            for (int t = 0; t < titl.length; t++) {
                temp = ObjectTransferUtils.generateAttrValue(titl[t], obj);
                // Raw values are kept here; each cell is formatted when it is drawn below.
                value[t] = temp == null ? "" : temp.toString();

            }

            for (int j = cols - 1; j >= 0; j--) {
                String text = null;
                if (value[j] == null) {
                    text = "";
                } else {
                    text = Utils.formateString(value[j].toString());
                }
                insertTableCellContent(document, contents, contentRows, colWidth, text, textx, texty, font);
                textx += colWidth;
            }

            // next row
            texty -= rowHeight;
            textx = 582 + colWidth + cellMargin;

            totalRow--;

            // create table every page
            if (texty < y && i < datas.size() - 1) {
                // A new page starts when the next baseline would fall below the grid's bottom line
                // and at least one element remains; the continuation grid has no image, so its top
                // is 740 and text resumes at 730.
                contents.close();
                page = new PDPage();
                document.addPage(page);
                contents = new PDPageContentStream(document, page);
                y = drawTable(contents, null, cols, rowHeight, tableWidth, tableHeight, objName, totalRow, false);
                textx = 582 + colWidth + cellMargin;
                texty = 730;
            }
        }
        contents.close();

        // write to file or response stream
        document.save(outputStream);

        // Close the document
        document.close();
    }

    /**
     * Builds the full report PDF: a cover page, a general information page with the
     * selected-device table, then the data pages, and, when there is data, page numbers on every
     * page after the cover. Charts are looked up by device id or content key in
     * deviceId2ReportImages, subtitles in deviceId2reportTitleInfo, and showType "all", "chart" or
     * "table" decides whether charts, tables or both are drawn.
     */
    public synchronized void downloadReportPdf(Map<String, List<ReportDownloadInDto>> deviceId2ReportImages,
            Map<String, String> deviceId2reportTitleInfo, Report report, String showType, String timeZone, List<String> contents,
            HttpServletResponse response) throws Exception {
        String objName = null;
        // A null report becomes an empty Report so the getters below can run; objName only names
        // the output file.
        if (report == null) {
            report = new Report();
            objName = "report";
        } else {
            objName = report.getClass().getSimpleName();
        }
        // A missing image map becomes an empty map so later lookups return null;
        // deviceId2reportTitleInfo gets no such default and is read by handleOtherReport, so it
        // must be non-null for non-inventory reports with data.
        if (Utils.isEmpty(deviceId2ReportImages)) {
            deviceId2ReportImages = Maps.newHashMap();
        }
        JSONArray reportDatas = report.getReportDatas();
        String type = report.getType();
        List<GeneratorDevice> generatorDevices = report.getDeviceInfos();
        OutputStream outputStream = null;
        // create pdf document
        PDDocument doc = new PDDocument();

        // we can change the page orientation for all pages independently
        PDPage page;
        // generate adjust page
        page = getAdjustPage(type, null);

        // getAdjustPage has just set pageWidth and pageHeight to landscape A4 for deviceInventory
        // and portrait A4 otherwise; the cover and information pages are laid out against those
        // values.
        doc.addPage(page);
        ClassPathResource fontResource = new ClassPathResource("reportPic/TaipeiSansTCBeta-Light.ttf");
        PDFont font1 = PDType0Font.load(doc, fontResource.getInputStream());


        // create page content then write to document
        PDPageContentStream contentStream = new PDPageContentStream(doc, page);
        // create first page
        String title = Utils.generateReportTitle(type);
        String creator = report.getCreator();
        // The divider line and logo are decoded once into image XObjects and the same objects are
        // drawn on every page, so each image is stored once in the file.
        ClassPathResource reportLinePic = new ClassPathResource("reportPic/line.png");
        PDImageXObject linePdImageXObject = PDImageXObject.createFromByteArray(doc,
                FileCopyUtils.copyToByteArray(reportLinePic.getInputStream()), null);
        ClassPathResource reportTitlePic = new ClassPathResource("reportPic/title.png");
        PDImageXObject titlePdImageXObject = PDImageXObject.createFromByteArray(doc,
                FileCopyUtils.copyToByteArray(reportTitlePic.getInputStream()), null);
        // createReportPic fills and closes the cover page's stream.
        createReportPic(doc, contentStream, titlePdImageXObject, creator, title, font1, timeZone);

        // create second page
        // generate adjust page
        PDPage newPage = getAdjustPage(type, null);
        // Second page: the general information page, whose stream createReportGeneralInfo closes.
        doc.addPage(newPage);
        contentStream = new PDPageContentStream(doc, newPage);
        setPageHeadAndFooter(doc, contentStream, linePdImageXObject, titlePdImageXObject, title, font1, timeZone);

        // Content source text for the information page. Trap and syslog reports keep "N/A"; other
        // types show the given keys as display labels, so ["cpu", "memory"] becomes "CPU
        // Utilization,Memory Utilization", or "N/A" when none are given.
        String contentKeys = "N/A";
        if (!"trap".equalsIgnoreCase(type) && !"syslog".equalsIgnoreCase(type)) {
            List<String> contentList = Lists.newArrayList();
            if (Utils.isEmpty(contents)) {
                contentList.add(contentKeys);
            } else {
                for (String contentKey : contents) {
                    contentKey = transferToContentKey(contentKey);
                    contentList.add(contentKey);
                }
            }
            contentKeys = Joiner.on(",").join(contentList);
        }
        createReportGeneralInfo(doc, contentStream, linePdImageXObject, titlePdImageXObject, report, title, font1, generatorDevices,
                contentKeys, timeZone);

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        if (response != null) {
            response.reset();
            response.setHeader("Content-type", "application-download");
            response.setContentType("application/x-download;charset=utf-8");
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "no-cache");
            outputStream = response.getOutputStream();
        }
        // The download name is the report object's simple class name plus a 14-digit timestamp,
        // without the filePath prefix.
        String pdfFilePath = objName + dateFormat.format(new Date()) + ".pdf";
        if (response == null) {
            outputStream = new FileOutputStream(new File(pdfFilePath));
        } else {
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(pdfFilePath, "UTF-8"));
        }
        // No report data: a third page says "No Data" and the method returns before page numbers
        // are added.
        if (Utils.isEmpty(reportDatas)) {
            // no data
            PDPage noDataPage = getAdjustPage(type, null);
            doc.addPage(noDataPage);
            contentStream = new PDPageContentStream(doc, noDataPage);
            addText(doc, contentStream, "No Data", (pageWidth / 2) - 50, pageHeight - pageMargin * 3.5f, 8,
                    new Color(25, 44, 68), font1, false);
            setPageHeadAndFooter(doc, contentStream, linePdImageXObject, titlePdImageXObject, title, font1, timeZone);
            contentStream.close();
            // write to file or response stream
            doc.save(outputStream);
            // Close the document
            doc.close();
            return;
        }
        // Device inventory reports use a landscape layout with two fixed charts and one wide
        // table; every other type is laid out section by section.
        if ("deviceInventory".equalsIgnoreCase(type)) {
            handleDeviceInventoryReport(type, showType, title, reportDatas, timeZone, deviceId2ReportImages, font1,
                    linePdImageXObject, titlePdImageXObject, doc);
        } else {
            handleOtherReport(type, showType, title, reportDatas, timeZone, deviceId2reportTitleInfo, deviceId2ReportImages, font1,
                    doc, titlePdImageXObject, linePdImageXObject);
        }
        // Runs after every page exists because each label needs the final page count.
        setPageHeadAndHome(doc, font1);

        // write to file or response stream
        doc.save(outputStream);
        // Close the document
        doc.close();
    }

    /**
     * Draws the running header and footer: the report title at top left, today's date 110 points
     * in from the right edge, a 1-point divider stretched across the content width just below, and
     * the small logo with a fixed product label at the bottom. Every position comes from the
     * shared pageWidth and pageHeight, so they must match the page being drawn.
     */
    private void setPageHeadAndFooter(PDDocument doc, PDPageContentStream contentStream, PDImageXObject linePdImageXObject,
            PDImageXObject titlePdImageXObject, String title, PDFont font, String timeZone) throws Exception {
        // The date is shifted to the report time zone and shown as yyyy-MM-dd.
        String dateNow = "Created Date:" + convertDateToStr(new Date(), timeZone);
        String reportFor = title;
        addText(doc, contentStream, reportFor, pageMargin, pageHeight - pageMargin, 8, new Color(103, 111, 121), font, false);
        addText(doc, contentStream, dateNow, pageWidth - 110, pageHeight - pageMargin, 8, new Color(103, 111, 121), font, false);
        addSomePic(doc, contentStream, linePdImageXObject, pageWidth - 2 * pageMargin, pageMargin, pageHeight - pageMargin - 5, "line");
        addSomePic(doc, contentStream, titlePdImageXObject, pageWidth, pageMargin, pageMargin - tableMargin * 3, "footer");
        addText(doc, contentStream, "D-View 8", 95.100006f + pageMargin + tableMargin, pageMargin - tableMargin * 2, 12,
                new Color(86, 86, 86), font, false);

    }

    /**
     * Lays out every report type except device inventory. realNextY is a cursor measured down from
     * the page top; it starts at 0, which forces a page to be opened for the first entry. For each
     * entry it builds a list of sections, looks up the entry's images and subtitle, then for each
     * section may draw a chart, a titled table or a "No Data" box, opening a new portrait A4 page
     * with header and footer whenever the remaining height is too small. The last open content
     * stream is closed at the end.
     */
    private void handleOtherReport(String type, String showType, String title, JSONArray reportDatas, String timeZone,
            Map<String, String> deviceId2reportTitleInfo, Map<String, List<ReportDownloadInDto>> deviceId2ReportImages, PDFont font,
            PDDocument doc, PDImageXObject titlePdImageXObject, PDImageXObject linePdImageXObject) throws Exception {

        PDPageContentStream contentStreamReportData = null;
        List<ReportDownloadInDto> reportImagesList = Lists.newArrayList();
        float realNextY = 0;

        // Tabs and carriage returns are stripped from trap cells before drawing.
        Pattern pattern = Pattern.compile("\t|\r");
        // report data
        for (int i = 0; i < reportDatas.size(); i++) {
            // For the two TopN types, entries carrying a "devices" key are skipped; for every
            // other type each entry is laid out.
            JSONObject jsonObj = reportDatas.getJSONObject(i);
            // if device list no data except(network data)
            if (!jsonObj.containsKey("devices")
                    || (!"wiredTopN".equalsIgnoreCase(type) && !"deviceTopN".equalsIgnoreCase(type))) {
                String deviceId = jsonObj.getString("deviceId");
                String deviceIp = jsonObj.getString("deviceIP") == null ? "N/A" : jsonObj.getString("deviceIP");
                String systemName = jsonObj.getString("systemName") == null ? "N/A" : jsonObj.getString("systemName");
                String ipSysName = deviceIp + "/" + systemName;
                String contentKeyTemp = jsonObj.getString("contentKey");

                JSONArray jsonArray = new JSONArray();
                // Interface traffic is keyed per interface: deviceId "d1" with ifIndex 3 becomes
                // "d1_3" for image and subtitle lookups, and a missing ifIndex gives "d1_null"
                // because String.valueOf receives a null Integer.
                if ("wiredTraffic".equalsIgnoreCase(type)) {
                    String ifIndex = String.valueOf(jsonObj.getInteger("ifIndex"));
                    deviceId = deviceId + "_" + ifIndex;
                    String indexName = jsonObj.getString("ifname") == null ? "N/A" : jsonObj.getString("ifname");
                    ipSysName = deviceIp + ":" + indexName;
                }
                // Trap, syslog and wireless client entries form a single section whose contentKey
                // is overwritten with the report type, so the later title and value helpers
                // receive that type as the key.
                if ("trap".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type) || "wirelessClient".equalsIgnoreCase(type)) {
                    jsonObj.put("contentKey", type);
                    jsonArray.add(jsonObj);
                } else {
                    // generate json array, three types
                    generateReportJsonArray(type, jsonObj, jsonArray);
                }

                // Images are found by device id, or by the entry's contentKey when there is no
                // device id; a key absent from the map gives null, which the picture helpers treat
                // as no image.
                if (Utils.isEmpty(deviceId)) {
                    if (!Utils.isEmpty(contentKeyTemp)) {
                        reportImagesList = deviceId2ReportImages.get(contentKeyTemp);
                    }
                } else {
                    // get image of device
                    reportImagesList = deviceId2ReportImages.get(deviceId);
                }

                // get device info
                String reportSubtitle = deviceId2reportTitleInfo.get(deviceId);

                // A subtitle supplied by the caller wins; otherwise one is assembled as "ip/name
                // category/model    site/network", with "N/A" for any missing field.
                if (Utils.isEmpty(reportSubtitle)) {
                    String deviceCategory = jsonObj.getString("deviceType") == null ? "N/A" : jsonObj.getString("deviceType");
                    String modelName = jsonObj.getString("moduleType") == null ? "N/A" : jsonObj.getString("moduleType");
                    String site = jsonObj.getString("site") == null ? "N/A" : jsonObj.getString("site");
                    String networkName = jsonObj.getString("network") == null ? "N/A" : jsonObj.getString("network");
                    reportSubtitle = ipSysName + "    " + deviceCategory + "/" + modelName + "    " + site + "/" + networkName;
                }

                // create page to write device image
                if (realNextY < pageBottomMargin * 1.9f) {
                    // Under 95 points left: the current stream is closed and a portrait A4 page
                    // opened, with the cursor reset to pageHeight - 40, 801.89 on portrait A4.
                    if (contentStreamReportData != null) {
                        contentStreamReportData.close();
                    }
                    // page content device detail
                    PDPage pageRep = new PDPage(PDRectangle.A4);
                    doc.addPage(pageRep);
                    contentStreamReportData = new PDPageContentStream(doc, pageRep);
                    setPageHeadAndFooter(doc, contentStreamReportData, linePdImageXObject, titlePdImageXObject, title, font, timeZone);
                    realNextY = pageHeight - 2 * pageMargin;
                }

                String[] titleTemp = null;
                JSONArray array = null;
                for (int m = 0; m < jsonArray.size(); m++) {
                    String contentKey = type;
                    byte[] picPath = null;

                    // Other types take their content key from the section and the chart whose
                    // contentKey matches it; trap, syslog and wireless client take the first image
                    // in the entry's list whatever its key.
                    if (!"syslog".equalsIgnoreCase(type) && !"trap".equalsIgnoreCase(type)
                            && !"wirelessClient".equalsIgnoreCase(type)) {
                        contentKey = getReportContentKey(jsonArray, m);
                        // write device picture
                        picPath = generatePicPath(contentKey, reportImagesList);
                    } else if (!Utils.isEmpty(reportImagesList) && reportImagesList.get(0) != null) {
                        String baseStr = reportImagesList.get(0).getImage();
                        // The image is a data URL, and only the part after "base64," is decoded.
                        String[] arr = baseStr.split("base64,");
                        picPath = Base64.decodeBase64(arr[1]);
                    }

                    // get table json array data
                    array = new JSONArray();
                    // Table rows come from the section's "data", except for wireless client, whose
                    // rows are the entry's own "data", either an ArrayList as read back from
                    // storage or a JSONArray.
                    if (!"wirelessClient".equalsIgnoreCase(type)) {
                        getPdfTableJsonArray(array, jsonArray, m);
                    } else if (jsonObj.get("data") != null
                            && "ArrayList".equalsIgnoreCase(jsonObj.get("data").getClass().getSimpleName())) {
                        List<Map<String, Object>> reportObj = (List<Map<String, Object>>) jsonObj.get("data");
                        if (reportObj != null) {
                            array.addAll(reportObj);
                        } else {
                            array.add(jsonObj);
                        }
                    } else {
                        // Data of any type other than ArrayList or JSONArray throws
                        // ClassCastException at this cast.
                        if (((JSONArray) jsonObj.get("data")) != null) {
                            array.addAll((JSONArray) jsonObj.get("data"));
                        }
                    }

                    // create page to write device data
                    float height = 0;
                    float width = 0;
                    PDImageXObject pdImage = null;
                    // Charts are drawn only for showType "all" or "chart". Image pixels are taken
                    // as points; a chart wider than the page is scaled to the content width, so
                    // 800 x 400 on portrait A4 gets rate 555.28 / 800 = 0.694 and becomes 555.28 x
                    // 277.6.
                    if (picPath != null && ("all".equalsIgnoreCase(showType) || "chart".equalsIgnoreCase(showType))) {
                        pdImage = PDImageXObject.createFromByteArray(doc, picPath, "report");
                        height = pdImage.getHeight();
                        width = pdImage.getWidth();
                        if (width > pageWidth) {
                            float rate = (pageWidth - 2 * pageMargin) / width;
                            height *= rate;
                            width *= rate;
                        }
                        // add to next page connect up page
                        if (realNextY < height + pageMargin * 2.5f) {
                            // Move to a new page when the chart plus 50 points does not fit below
                            // the cursor.
                            if (contentStreamReportData != null) {
                                contentStreamReportData.close();
                            }
                            PDPage pdPage = new PDPage(PDRectangle.A4);
                            doc.addPage(pdPage);
                            contentStreamReportData = new PDPageContentStream(doc, pdPage);
                            setPageHeadAndFooter(doc, contentStreamReportData, linePdImageXObject, titlePdImageXObject, title, font,
                                    timeZone);
                            realNextY = pageHeight - 2 * pageMargin;
                        }
                    }
                    // Without a chart, a section needs 60 points (wireless client) or 4 * 20 + 20
                    // / 3 = 86.67 points (others) before a page break.
                    if (picPath == null) {

                        // wireless client connect upper page
                        // other report write data to next page
                        // picPath add page
                        float bottomToPic = 0;
                        if ("wirelessClient".equalsIgnoreCase(type)) {
                            bottomToPic = 3 * pageMargin;
                        } else {
                            bottomToPic = 4 * pageMargin + pageMargin / 3;
                        }

                        if (realNextY < bottomToPic) {

                            if (contentStreamReportData != null) {
                                contentStreamReportData.close();
                            }
                            PDPage pdPage = new PDPage(PDRectangle.A4);
                            doc.addPage(pdPage);
                            contentStreamReportData = new PDPageContentStream(doc, pdPage);
                            setPageHeadAndFooter(doc, contentStreamReportData, linePdImageXObject, titlePdImageXObject, title, font,
                                    timeZone);
                            realNextY = pageHeight - 2 * pageMargin;
                        }

                    }

                    // create four title port ip
                    if (!"deviceTopN".equalsIgnoreCase(type) && !"wiredTopN".equalsIgnoreCase(type)) {
                        // The device subtitle is written once per entry, above its first section;
                        // addText returns a cursor 10 points below its last baseline.
                        if (m == 0) {
                            realNextY = addText(doc, contentStreamReportData, reportSubtitle, pageMargin, realNextY, 8,
                                    new Color(25, 44, 68), font, true);
                        }

                    }

                    // Cursor before the section heading; the no-data box compares it with the
                    // cursor after the heading to place its top edge.
                    float nextY = realNextY;
                    // TopN sections get a "... Top 10" heading and the fixed ranking columns;
                    // others get a "Label(ip/name)" heading 10 points lower and columns chosen by
                    // content key.
                    if ("deviceTopN".equalsIgnoreCase(type) || "wiredTopN".equalsIgnoreCase(type)) {
                        realNextY = drawPdfTitle(doc, contentStreamReportData, contentKey, font, realNextY);
                        titleTemp = generateTableTitle(type);
                    } else {

                        realNextY = addText(doc, contentStreamReportData, getIpSystemName(ipSysName, contentKey),
                                pageMargin + tableMargin, realNextY - (pageMargin / 2), 8, new Color(25, 44, 68), font, true);
                        titleTemp = generateTableTitle(contentKey);
                    }
                    // create table
                    if (array.size() == 0) {
                        // Empty section: "No Data" is written mid-page and, after a further
                        // 20-point drop, a one-column box is drawn around it, its top 72 points
                        // above the cursor, or 62 when the heading block took less than 61 points,
                        // and its bottom 10 points above the cursor.
                        realNextY = addText(doc, contentStreamReportData, "No Data", pageWidth / 2f, realNextY - (pageMargin / 2), 8,
                                new Color(25, 44, 68), font, false);
                        realNextY -= pageMargin;
                        float nextY1 = realNextY + pageMargin * 3.5f + tableMargin;
                        if ((nextY - realNextY) < 61) {
                            nextY1 = realNextY + pageMargin * 3f + tableMargin;
                        }
                        writeTableRow(contentStreamReportData, nextY1);
                        // line x axisrow
                        float nextY2 = realNextY + (pageMargin * 0.5f);
                        writeTableRow(contentStreamReportData, nextY2);
                        float[] columns = getColLength("nodata", contentKeyTemp);
                        // line y axis
                        writeTableCol(contentStreamReportData, columns, nextY2, nextY1);
                        // next elment first element need pageMargin / 2
                        if (m == (jsonArray.size() - 1)) {
                            // Only the last section of an entry gets an extra 10-point gap.
                            realNextY -= (pageMargin / 2);
                        }
                    } else {
                        // write picture
                        if (picPath != null && ("all".equalsIgnoreCase(showType) || "chart".equalsIgnoreCase(showType))) {
                            // The chart sits directly below the cursor and 10 points of space
                            // follow it.
                            realNextY -= height;
                            contentStreamReportData.drawImage(pdImage, pageMargin, realNextY, width, height);
                            realNextY -= pageMargin / 2;
                        }

                        // Tables are drawn only for showType "all" or "table". titleTemp is null
                        // for a content key generateTableTitle does not list, and its length is
                        // read here, so a section with rows needs a listed key.
                        if ("all".equalsIgnoreCase(showType) || "table".equalsIgnoreCase(showType)) {

                            int cols = titleTemp.length;
                            String[] value = null;

                            // getColLength picks widths by report type, with contentKey choosing
                            // between the two- and three-column health layouts.
                            float[] columns = getColLength(type, contentKey);
                            int rate = 1;

                            // if low 2 rows, paging
                            if (realNextY < (tableRowHeight * 2 + pageMargin * 2.5f)) {
                                // The table needs room for two rows plus 50 points, 98 points in
                                // all, before it starts.
                                if (contentStreamReportData != null) {
                                    contentStreamReportData.close();
                                }
                                PDPage pdPage = new PDPage(PDRectangle.A4);
                                doc.addPage(pdPage);
                                contentStreamReportData = new PDPageContentStream(doc, pdPage);
                                setPageHeadAndFooter(doc, contentStreamReportData, linePdImageXObject, titlePdImageXObject, title, font,
                                        timeZone);
                                realNextY = pageHeight - 2 * pageMargin;

                            }
                            float nextx = pageMargin;
                            // Top of the table, kept for the vertical lines, which are drawn only
                            // when the table ends or breaks across a page.
                            float fixedNextY = realNextY;
                            writeTableRow(contentStreamReportData, realNextY);
                            // write title
                            writeTableTitleV2(contentStreamReportData, columns, titleTemp, pageMargin, realNextY, font);
                            // write table row
                            float nexty = realNextY - tableRowHeight;

                            // write table content
                            int size = array.size();
                            // Set to "special" once a trap row reaches its message columns;
                            // writeTableText then splits such text at "Binding".
                            String isSpecial = "";
                            for (int k = 0; k < size; k++) {
                                writeTableRow(contentStreamReportData, nexty);
                                Object object = array.get(k);
                                value = generateTableValue(k, type, object, titleTemp, contentKey, timeZone);

                                // dynamic compute value width, different from column width
                                if ("syslog".equalsIgnoreCase(type) || "deviceTopN".equalsIgnoreCase(type)) {

                                    // Syslog and device TopN wrap only their third column, wired
                                    // TopN its fourth, and rate becomes the line count from
                                    // computeRate. A syslog message measuring 900 points in the
                                    // 388.7-point column of portrait A4 gives ceil(900 / 384.7) =
                                    // 3 lines, a 38.4-point row.
                                    rate = computeRate(columns[2], value[2], rate, font, false);
                                }
                                if ("wiredTopN".equalsIgnoreCase(type)) {
                                    rate = computeRate(columns[3], value[3], rate, font, false);
                                }

                                if ("syslog".equalsIgnoreCase(type)) {
                                    writeTableContents(contentStreamReportData, columns, value, pageMargin, nexty, font, rate, type);
                                } else {

                                    // prevent table row missing last elment or blank data
                                    if (value == null || value.length == 0) {
                                        // Rows without values are skipped. If the last row has a
                                        // null last cell, the column lines are still drawn so the
                                        // grid is closed; any other row with a null cell is
                                        // skipped whole, leaving only the line already drawn at
                                        // its top.
                                        continue;
                                    }
                                    if (value[value.length - 1] == null && k == size - 1) {
                                        writeTableCol(contentStreamReportData, columns, nexty, fixedNextY);
                                        continue;
                                    }

                                    boolean valueElement = false;
                                    for (int p = 0; p < value.length; p++) {
                                        if (value[p] == null) {
                                            valueElement = true;
                                        }
                                    }
                                    if (valueElement) {
                                        continue;
                                    }

                                    // Trap rows size themselves by their two long message columns;
                                    // the other three positions are passed as null so
                                    // computeTableRowCount ignores them.
                                    if ("trap".equalsIgnoreCase(type)) {

                                        // compute trap height
                                        String[] trapValue = new String[] { null, null, null, value[3], value[4] };
                                        rate = computeTableRowCount(columns, trapValue, pattern, font);
                                        // write table value
                                        for (int j = 0; j < cols; j++) {
                                            String text = value[j];
                                            float realWidth = columns[j];
                                            if (Utils.isEmpty(text)) {
                                                text = "";
                                            }

                                            if (Utils.isChinese(text)) {
                                                text = Utils.formateString(text);
                                            }

                                            if ("trap".equalsIgnoreCase(type)) {
                                                if (j == 3 || j == 4) {
                                                    isSpecial = "special";
                                                }

                                            }
                                            // Tabs, carriage returns, one specific surrogate pair
                                            // and newlines are removed so showText receives
                                            // single-line text.
                                            if (!Utils.isEmpty(text)) {
                                                Matcher matcher = pattern.matcher(text);
                                                text = matcher.replaceAll("");

                                                if (text.contains("\uD83D\uDE02")) {
                                                    text = text.replaceAll("\uD83D\uDE02", "");
                                                }
                                                if (text.contains("\n")) {
                                                    text = text.replaceAll("\n", "");
                                                }
                                            }
                                            writeTableText(contentStreamReportData, text, nextx, nexty, font, realWidth, rate,
                                                    isSpecial);
                                            nextx += realWidth;
                                        }
                                    } else {
                                        writeTableContents(contentStreamReportData, columns, value, pageMargin, nexty, font, rate,
                                                type);
                                    }
                                }

                                // next row
                                float totalHeight = tableRowHeight + (tableRowHeight * (rate - 1) * 0.3f);
                                // Each extra line adds 30 percent of a base row: rate 3 gives 24 +
                                // 24 * 2 * 0.3 = 38.4 points.
                                nexty -= totalHeight;
                                writeTableRow(contentStreamReportData, nexty);

                                // use only one line or last element
                                if (size == 1 || k == size - 1) {
                                    // Column lines are drawn from the table top down to this row
                                    // when the table ends here.
                                    writeTableCol(contentStreamReportData, columns, nexty, fixedNextY);
                                }

                                // last page bot edge paging
                                if (nexty < totalHeight + pageMargin * 2.5f && k != size - 1) {
                                    // Page break inside a table: close the columns on this page,
                                    // open a portrait page with header and footer, repeat the
                                    // header row at pageHeight - 40 and continue 24 points below
                                    // it; the last row does not trigger a break.
                                    writeTableCol(contentStreamReportData, columns, nexty, fixedNextY);
                                    if (contentStreamReportData != null) {
                                        contentStreamReportData.close();
                                    }

                                    PDPage newpage = new PDPage(PDRectangle.A4);
                                    doc.addPage(newpage);

                                    fixedNextY = pageHeight - 2 * pageMargin;
                                    contentStreamReportData = new PDPageContentStream(doc, newpage);
                                    setPageHeadAndFooter(doc, contentStreamReportData, linePdImageXObject, titlePdImageXObject, title,
                                            font, timeZone);

                                    writeTableRow(contentStreamReportData, fixedNextY);
                                    writeTableTitleV2(contentStreamReportData, columns, titleTemp, pageMargin, fixedNextY, font);
                                    nexty = fixedNextY - tableRowHeight;
                                }
                                // next col
                                nextx = pageMargin;
                            }
                            // 30 points of space below each table.
                            realNextY = nexty - pageMargin * 1.5f;
                        }
                    }
                }
            }

        }
        // Close the stream of the last page used.
        if (contentStreamReportData != null) {
            contentStreamReportData.close();
        }
    }

    /**
     * Line count needed to fit value into a column. Newlines are removed, the text is measured at
     * 7 points (8 for titles) with the font's glyph widths, or at one font size per character when
     * the font cannot measure it; fitting text gives 1, otherwise ceil(width / (column - 4)).
     * Counts above 3 get 2 more, so 4 becomes 6. The incoming rate argument is overwritten on
     * every path.
     */
    private int computeRate(float column, String value, int rate, PDFont font1, boolean isTitle) throws Exception {
        float realStringWidth = 0;

        float fontSize = tableFontSize;
        if (isTitle) {
            fontSize = tableFontSize + 1;
        }
        if (value.contains("\n")) {
            value = value.replaceAll("\n", "");
        }
        try {
            realStringWidth = fontSize * font1.getStringWidth(value) / 1000;
        } catch (Exception e) {
            realStringWidth = fontSize * value.length();
        }

        if (realStringWidth < column) {
            rate = 1;
        } else {
            rate = computeSyslogTableRowNum(realStringWidth, column, value, font1);
        }
        if (rate > 3) {
            rate += 2;
        }
        return rate;
    }

    /**
     * Writes one table row. Only the wrap column chosen by getManyRow is split across lines, in
     * chunks of as many characters as contentOneRowText says fit, 10 points apart starting 14
     * points below the row top (16 when rate is above 3); the last permitted line takes whatever
     * text remains, and a chunk the font cannot show becomes "**". Every other cell is one line
     * centred on the row height, at nexty - 12 - 2 for rate 1. Every cell must be non-null.
     */
    private void writeTableContents(PDPageContentStream contents, float[] columns, String[] value, float nextx, float nexty,
            PDFont font, int rate, String type) throws Exception {
        contents.setFont(font, 7);
        contents.setNonStrokingColor(new Color(25, 44, 68));
        int length = value.length;
        for (int j = 0; j < length; j++) {
            String text = value[j];
            if (text.contains("\n")) {
                text = text.replaceAll("\n", "");
            }
            if (text.contains("\t")) {
                text = text.replaceAll("\t", "");
            }
            float realWidth = columns[j];
            boolean isManyRow = getManyRow(rate, j, type);
            if (isManyRow) {

                int filterIndex = contentOneRowText(text, realWidth, font, false) - 1;
                float padding = 0;
                boolean isEnd = false;
                for (int i = 0; i < rate; i++) {
                    String subText = "";
                    // A line takes all remaining text when it is the last one allowed, when the
                    // text is shorter than the fit index, or when nothing fits at all (index 0).
                    if (i == rate - 1 || text.length() < filterIndex || filterIndex == 0) {
                        subText = text;
                        isEnd = true;
                    } else {
                        if (text.length() > filterIndex) {
                            subText = text.substring(0, filterIndex);
                            text = text.substring(filterIndex);

                            int filterIndexNext = contentOneRowText(text, realWidth, font, false) - 1;
                            filterIndex = filterIndexNext;
                        } else if (text.length() == filterIndex) {
                            subText = text.substring(0, filterIndex);
                            isEnd = true;
                        }
                    }

                    contents.beginText();
                    float fixedPadding = 14;
                    if (rate > 3) {
                        fixedPadding = 16;
                    }
                    float nextY = nexty - fixedPadding - padding;
                    contents.newLineAtOffset(nextx + tableMargin, nextY);
                    padding += 10;

                    try {
                        contents.showText(subText);
                    } catch (Exception e) {
                        contents.showText("**");
                    }
                    contents.endText();
                    if (isEnd) {
                        break;
                    }
                }
            } else {
                contents.beginText();
                float nextY = nexty - (tableRowHeight * (1 + (rate - 1) * 0.3f) / 2) - tableMargin;

                contents.newLineAtOffset(nextx + tableMargin, nextY);
                contents.showText(text);
                contents.endText();
            }
            // next col
            nextx += realWidth;
        }
    }

    /**
     * True only when a row needs several lines and j is the wrap column: index 2 for device TopN
     * and syslog, index 3 for wired TopN.
     */
    private boolean getManyRow(int rate, int j, String type) {
        boolean isManyRow = false;
        if (rate > 1) {
            if (j == 2 && ("deviceTopN".equalsIgnoreCase(type) || "syslog".equalsIgnoreCase(type))) {
                isManyRow = true;

            }
            if (j == 3 && "wiredTopN".equalsIgnoreCase(type)) {
                isManyRow = true;
            }
        }
        return isManyRow;
    }

    /**
     * Lines needed for a measured width, dividing by the column width less 4 points of padding,
     * and at least 1: a 1000-point string in a 200-point column needs ceil(1000 / 196) = 6.
     */
    private int computeSyslogTableRowNum(float realStringWidth, float realWidth, String text, PDFont font) {
        int rate = 1;
        int contentTextRows = (int) Math.ceil(realStringWidth / (realWidth - (tableMargin * 2)));
        if (contentTextRows > rate) {
            rate = contentTextRows;
        }
        return rate;
    }

    /**
     * Section elements may be a map read back from the database (an AbstractMap such as
     * LinkedHashMap or Gson's LinkedTreeMap) or a JSONObject. The map form must contain
     * "contentKey", because toString is called on it. A JSONObject without it gives "".
     */
    private String getReportContentKey(JSONArray jsonArray, int m) {
        String contentKey = "";
        JSONObject jsonObject = new JSONObject();
        Map linkedHashMap1 = new LinkedHashMap<>();
        if (jsonArray.get(m) != null
                && jsonArray.get(m) instanceof AbstractMap) {
            linkedHashMap1 = (Map) jsonArray.get(m);
            contentKey = linkedHashMap1.get("contentKey").toString();

        } else {
            // A null section element takes this branch and fails with NullPointerException at the
            // get below.
            jsonObject = (JSONObject) jsonArray.get(m);
            if (jsonObject.get("contentKey") != null) {
                contentKey = jsonObject.get("contentKey").toString();
            }
        }
        return contentKey;

    }

    /**
     * Appends a section's "data" rows to array. The map form must hold a "data" list, because
     * addAll of a null list throws NullPointerException; a JSONObject without "data" leaves array
     * empty, which the caller draws as a "No Data" box.
     */
    private void getPdfTableJsonArray(JSONArray array, JSONArray jsonArray, int m) {
        JSONObject jsonObject = new JSONObject();
        Map linkedHashMap1 = new LinkedHashMap<>();
        if (jsonArray.get(m) != null
                && jsonArray.get(m) instanceof AbstractMap) {
            linkedHashMap1 = (Map) jsonArray.get(m);
            array.addAll((List) linkedHashMap1.get("data"));
        } else {
            jsonObject = (JSONObject) jsonArray.get(m);
            if (jsonObject.get("data") != null) {
                array.addAll((List) jsonObject.get("data"));
            }
        }

    }

    /**
     * Splits an entry's "content" into sections appended to jsonArray. An ArrayList, as read back
     * from storage, contributes its elements, or one empty JSONObject when it is empty so a "No
     * Data" box still appears. For the health and traffic types content is cast to JSONArray, with
     * one empty object when absent. Other types accept any List, a single object, or, with no
     * content, the entry itself.
     */
    private void generateReportJsonArray(String type, JSONObject jsonObj, JSONArray jsonArray) {
        if (jsonObj.get("content") != null
                && "ArrayList".equalsIgnoreCase(jsonObj.get("content").getClass().getSimpleName())) {
            List<Map<String, Object>> reportObj = (List<Map<String, Object>>) jsonObj.get("content");
            if (reportObj != null) {
                if (reportObj.size() == 0) {
                    jsonArray.add(new JSONObject());
                } else {
                    jsonArray.addAll(reportObj);
                }
            } else {
                jsonArray.add(jsonObj);
            }
        } else if ("deviceHealth".equalsIgnoreCase(type) || "wiredTraffic".equalsIgnoreCase(type)
                || "wirelessTraffic".equalsIgnoreCase(type)) {
            if (((JSONArray) jsonObj.get("content")) != null) {
                jsonArray.addAll((JSONArray) jsonObj.get("content"));
            } else {
                JSONArray array = new JSONArray();
                array.add(new JSONObject());
                jsonArray.addAll(array);
            }
        } else {
            Object reportObj = jsonObj.get("content");
            if (reportObj instanceof List) {
                jsonArray.addAll((List) reportObj);
            } else if (reportObj != null) {
                jsonArray.add(reportObj);
            } else {
                jsonArray.add(jsonObj);
            }
        }
    }

    /**
     * Lays out a device inventory report on landscape A4. With showType "all" or "chart" the
     * "deviceType" and "modelName" images must both be in the map, since the first element of each
     * list is read without a check; they are drawn one above the other on the first page. With
     * "all" or "table" writeReportTableData adds the fourteen-column table, first starting a new
     * page unless showType is "table".
     */
    private void handleDeviceInventoryReport(String type, String showType, String pageHeadTitle, JSONArray reportDatas, String timeZone,
            Map<String, List<ReportDownloadInDto>> deviceId2ReportImages, PDFont font, PDImageXObject linePdImageXObject,
            PDImageXObject titlePdImageXObject, PDDocument doc) throws Exception {
        // Landscape A4 is built by swapping A4's height and width, 841.89 x 595.28 points.
        PDPage pdPage = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
        doc.addPage(pdPage);

        PDPageContentStream contentStream = new PDPageContentStream(doc, pdPage);
        setPageHeadAndFooter(doc, contentStream, linePdImageXObject, titlePdImageXObject, pageHeadTitle, font, timeZone);


        List<ReportDownloadInDto> reportDownloadInDtoList = Lists.newArrayList();
        if (("all".equalsIgnoreCase(showType) || "chart".equalsIgnoreCase(showType)) && deviceId2ReportImages != null) {

            reportDownloadInDtoList = deviceId2ReportImages.get("deviceType");

            String baseStr = reportDownloadInDtoList.get(0).getImage();
            byte[] byteArray = Base64.decodeBase64(baseStr.split("base64,")[1]);
            // device type
            addText(doc, contentStream, "Device Category Distribution", pageMargin, pageHeight - pageMargin * 3, 8,
                    new Color(25, 44, 68), font, false);
            // On the landscape page the category chart's lower-left corner is at x 120 and y
            // 595.28 / 2 - 10 = 287.64; the model chart below it sits at y 20.
            addDeviceInventroyPic(byteArray, 6 * pageMargin, pageHeight / 2 - pageMargin / 2, contentStream, doc);


            // device model
            reportDownloadInDtoList = deviceId2ReportImages.get("modelName");
            baseStr = reportDownloadInDtoList.get(0).getImage();
            byteArray = Base64.decodeBase64(baseStr.split("base64,")[1]);
            addText(doc, contentStream, "Device Model Distribution", pageMargin, pageHeight / 2 - pageMargin * 2, 8,
                    new Color(25, 44, 68), font, false);
            addDeviceInventroyPic(byteArray, 6 * pageMargin, pageMargin, contentStream, doc);
        }

        if ("all".equalsIgnoreCase(showType) || "table".equalsIgnoreCase(showType)) {
            String[] reportTile = { "Site/Network", "Device IP", "MAC", "System Name", "Device Category", "Model Name",
                    "Serial Number", "Firmware Version", "Hardware Version", "Purchase Date", "Keeper",
                    "Warrantly Expiration", "Service Vendor", "Service Contact" };

            // contentKey "deviceInventory" and an empty imgName give the table a top of pageHeight
            // - 54 when it shares this page.
            writeReportTableData(reportDatas, type, pageHeadTitle, reportTile, "deviceInventory", showType, contentStream, "",
                    timeZone, doc, font, titlePdImageXObject, linePdImageXObject);

        }
        if (contentStream != null) {
            contentStream.close();
        }
    }

    /**
     * Sets the shared pageWidth and pageHeight and returns a page of that size: landscape A4 for
     * the deviceInventory type or the "inventory" content key, portrait A4 otherwise. Every layout
     * helper called afterwards works with the new values.
     */
    private PDPage getAdjustPage(String type, String contentKey) {
        // device inventory set page landscape
        if ("deviceInventory".equalsIgnoreCase(type) || "inventory".equalsIgnoreCase(contentKey)) {
            pageHeight = PDRectangle.A4.getWidth();
            pageWidth = PDRectangle.A4.getHeight();
        } else {
            pageHeight = PDRectangle.A4.getHeight();
            pageWidth = PDRectangle.A4.getWidth();
        }
        return new PDPage(new PDRectangle(pageWidth, pageHeight));
    }

    /**
     * Display label for a content key, compared ignoring case; a key not listed is returned
     * unchanged.
     */
    private String transferToContentKey(String contentKey) {
        if ("traffic".equalsIgnoreCase(contentKey)) {
            contentKey = "Traffic";
        }
        if ("errors".equalsIgnoreCase(contentKey)) {
            contentKey = "Errors";
        }
        if ("packets".equalsIgnoreCase(contentKey)) {
            contentKey = "Packets";
        }
        if ("discards".equalsIgnoreCase(contentKey)) {
            contentKey = "Discards";
        }
        if ("cpu".equalsIgnoreCase(contentKey)) {
            contentKey = "CPU Utilization";
        }
        if ("memory".equalsIgnoreCase(contentKey)) {
            contentKey = "Memory Utilization";
        }
        if ("rx".equalsIgnoreCase(contentKey)) {
            contentKey = "RX";
        }
        if ("responseTime".equalsIgnoreCase(contentKey)) {
            contentKey = "Response Time";
        }
        if ("tx".equalsIgnoreCase(contentKey)) {
            contentKey = "TX";
        }
        if ("tx".equalsIgnoreCase(contentKey)) {
            contentKey = "TX";
        }
        if ("fan".equalsIgnoreCase(contentKey)) {
            contentKey = "Fan";
        }
        if ("temperature".equalsIgnoreCase(contentKey)) {
            contentKey = "Temperature";
        }
        if ("trap".equalsIgnoreCase(contentKey)) {
            contentKey = "Trap";
        }
        if ("syslog".equalsIgnoreCase(contentKey)) {
            contentKey = "Syslog";
        }
        if ("clientAP".equalsIgnoreCase(contentKey)) {
            contentKey = "Client Count by AP";
        }
        if ("wirelessRx".equalsIgnoreCase(contentKey)) {
            contentKey = "Wireless RX";
        }
        if ("wirelessTx".equalsIgnoreCase(contentKey)) {
            contentKey = "Wireless TX";
        }
        return contentKey;
    }

    /**
     * Wraps the device label in a metric heading, so "cpu" with "A/B" gives "CPU
     * Utilization(A/B)"; keys not listed return the label as it is.
     */
    private String getIpSystemName(String ipSysName, String contentKey) {
        if ("wirelessClient".equalsIgnoreCase(contentKey)) {
            ipSysName = "Number of Clients (" + ipSysName + ")";
        }
        if ("cpu".equalsIgnoreCase(contentKey)) {
            // not deviceTopN report
            ipSysName = "CPU Utilization(" + ipSysName + ")";
        }
        if ("memory".equalsIgnoreCase(contentKey)) {
            // not deviceTopN report
            ipSysName = "Memory Utilization(" + ipSysName + ")";
        }
        if ("responseTime".equalsIgnoreCase(contentKey)) {
            // not deviceTopN report
            ipSysName = "Response Time(" + ipSysName + ")";
        }
        if ("fan".equalsIgnoreCase(contentKey)) {
            // not deviceTopN report
            ipSysName = "FAN Speed(" + ipSysName + ")";
        }
        if ("temperature".equalsIgnoreCase(contentKey)) {
            // not deviceTopN report
            ipSysName = "Temperature(" + ipSysName + ")";
        }
        if ("syslog".equalsIgnoreCase(contentKey)) {
            // not deviceTopN report
            ipSysName = "Syslog(" + ipSysName + ")";
        }
        if ("trap".equalsIgnoreCase(contentKey)) {
            // not deviceTopN report
            ipSysName = "Trap(" + ipSysName + ")";
        }
        if ("traffic".equalsIgnoreCase(contentKey)) {
            ipSysName = "Traffic(" + ipSysName + ")";
        }

        if ("packets".equalsIgnoreCase(contentKey)) {
            ipSysName = "Packets(" + ipSysName + ")";
        }
        if ("errors".equalsIgnoreCase(contentKey)) {
            ipSysName = "Errors(" + ipSysName + ")";
        }
        if ("discards".equalsIgnoreCase(contentKey)) {
            ipSysName = "Discards(" + ipSysName + ")";
        }
        return ipSysName;
    }

    /**
     * Column headings by report type or content key, and null for anything not listed. The order
     * has to match the positions generateTableValue and generateValue fill and the width array
     * getColLength returns for the same table.
     */
    private String[] generateTableTitle(String type) {
        String[] title = null;
        if ("deviceTopN".equalsIgnoreCase(type)) {
            title = new String[] { "Ranking", "Device IP", "System Name", "Value" };
        }
        if ("wiredTopN".equalsIgnoreCase(type)) {
            title = new String[] { "Ranking", "Device IP", "Port", "System Name", "Value" };
        }

        if ("cpu".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "CPU Utilization" };
        }
        if ("memory".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "Memory ID", "Memory Utilization" };
        }

        if ("responseTime".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "Response Time" };
        }

        if ("fan".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "Fan", "Speed" };
        }
        if ("temperature".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "TEMP ID", "Temperature" };
        }
        if ("syslog".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "Severity", "Message" };
        }

        if ("trap".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "SNMP Version", "Generic Type", "Translated Message", "Original Message" };
        }
        if ("traffic".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "RX", "TX" };
        }
        if ("packets".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "RX Packets", "TX Packets" };
        }
        if ("errors".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "RX Errors", "TX Errors" };
        }
        if ("discards".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "RX Discards", "TX Discards" };
        }
        if ("wirelessClient".equalsIgnoreCase(type)) {
            title = new String[] { "Time", "SSID", "Count" };
        }


        return title;
    }

    /**
     * Writes the TopN heading at 10 points and returns the cursor 10 points below its baseline.
     */
    private float drawPdfTitle(PDDocument doc, PDPageContentStream contentStreamReportData, String contentKey, PDFont font1,
            float realNextY) throws Exception {
        String title = generateReportSubTitle(contentKey);
        realNextY = addText(doc, contentStreamReportData, title, pageMargin + tableMargin, realNextY, 10, new Color(25, 44, 68),
                font1, false);
        return realNextY;
    }

    /**
     * "Top 10" heading for a TopN content key; cpu and any key not listed, null included, keep the
     * CPU heading. The XLS export uses it as its section title too.
     */
    private String generateReportSubTitle(String contentKey) {
        String title = "CPU Utilization Top 10";
        if ("cpu".equalsIgnoreCase(contentKey)) {
        }
        if ("memory".equalsIgnoreCase(contentKey)) {
            title = "Memory Utilization Top 10";
        }
        if ("responseTime".equalsIgnoreCase(contentKey)) {
            title = "Response Time Top 10";
        }
        if ("rx".equalsIgnoreCase(contentKey)) {
            title = "RX Top 10";
        }
        if ("clientAP".equalsIgnoreCase(contentKey)) {
            title = "Client Count By AP Top 10";
        }
        if ("wirelessRx".equalsIgnoreCase(contentKey)) {
            title = "Wireless RX Top 10";
        }
        if ("wirelessTx".equalsIgnoreCase(contentKey)) {
            title = "Wireless TX Top 10";
        }

        if ("tx".equalsIgnoreCase(contentKey)) {
            title = "TX Top 10";
        }
        if ("trap".equalsIgnoreCase(contentKey)) {
            title = "Trap Top 10";
        }
        if ("syslog".equalsIgnoreCase(contentKey)) {
            title = "Syslog Top 10";
        }
        return title;
    }


    /**
     * Decodes the data-URL image whose contentKey matches, ignoring case; when several match the
     * last one wins, and null comes back for no match or an empty list.
     */
    private byte[] generatePicPath(String contentKey, List<ReportDownloadInDto> reportDownloadInDtoList) {
        byte[] byteArray = null;

        if (!Utils.isEmpty(reportDownloadInDtoList)) {
            for (ReportDownloadInDto reportDownloadInDto : reportDownloadInDtoList) {
                String key = reportDownloadInDto.getContentKey();
                if (!Utils.isEmpty(key) && key.equalsIgnoreCase(contentKey)) {
                    String baseStr = reportDownloadInDto.getImage();
                    String[] arr = baseStr.split("base64,");
                    byteArray = Base64.decodeBase64(arr[1]);
                }
            }

        }
        return byteArray;
    }

    /**
     * Date-only text (yyyy-MM-dd) after the time zone shift; a null date gives "".
     */
    public String convertDateToStr(java.util.Date date, String timeZone) {
        if (date == null) {
            return "";
        }
        date = Utils.convertTimeByTimeZone(date, getSystemTimeZoneInterval(timeZone));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Stamps "i/(count - 1)" on every page after the first, so the cover is unnumbered and a
     * 5-page document labels its pages 1/4 to 4/4. Append mode with a reset graphics context draws
     * over the existing content without inheriting its state. The label is right-aligned by
     * estimating 4.27 points per character: "3/4" is 12.81 wide, so it starts at pageWidth - 12.81
     * - 20, using the page width last set.
     */
    public void setPageHeadAndHome(PDDocument doc, PDFont font) throws Exception {
        if (doc == null) {
            return;
        }
        int count = doc.getNumberOfPages();
        PDPageContentStream contentStream = null;
        PDPage page = null;
        for (int i = 1; i < count; i++) {
            page = doc.getPage(i);
            contentStream = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true);
            String text = i + "/" + (count - 1);
            float footerLength = text.length() * 4.27f;
            float textX = pageWidth - footerLength - pageMargin;

            addText(doc, contentStream, text, textX, pageMargin - tableMargin * 2, 8, new Color(103, 111, 121), font, false);
            contentStream.close();
        }
    }

    /**
     * Scales a chart against pageHeight, the short side of the landscape page. Wider than that, it
     * is fitted to pageHeight - 40; otherwise both sides are multiplied by width / (pageHeight -
     * 40) and by 0.7, so a 500-pixel-wide image becomes 500 * 0.9005 * 0.7 = 315.2 points wide.
     */
    private void addDeviceInventroyPic(byte[] picImage, float x, float y, PDPageContentStream contentStream, PDDocument doc)
            throws Exception {
        PDImageXObject pdImage = PDImageXObject.createFromByteArray(doc, picImage, "report");

        float height = pdImage.getHeight();
        float width = pdImage.getWidth();

        if (width > pageHeight) {
            float rate = (pageHeight - 2 * pageMargin) / width;
            height *= rate;
            width *= rate;
        } else {
            float rate = width / (pageHeight - pageMargin * 2);
            height = height * rate * 0.7f;
            width = width * rate * 0.7f;
        }

        // draw pic
        contentStream.drawImage(pdImage, x, y, width, height);

    }

    /**
     * Draws an image and returns the cursor 10 points below it. An image wider than pageWidth is
     * scaled to the content width. The "analyzer" type used by createPdf places it at fixed
     * heights around mid-page depending on whether it was scaled; other types place it below
     * realNextY.
     */
    private float addPic(String type, byte[] picImage, float realNextY, PDPageContentStream contentStream, PDDocument doc)
            throws Exception {

        PDImageXObject pdImage = PDImageXObject.createFromByteArray(doc, picImage, "sFlow");
        float height = pdImage.getHeight();
        float width = pdImage.getWidth();

        boolean isChange = false;

        // middle level
        float nextY = pageHeight / 2 + 100;

        // Example: a 1000-pixel-wide image on a 595.28-point page gets rate 555.28 / 1000 = 0.555,
        // so both sides shrink to 55.5 percent.
        if (width > pageWidth) {
            float rate = (pageWidth - 2 * pageMargin) / width;
            height *= rate;
            width *= rate;
            isChange = true;
        }
        if ("analyzer".equalsIgnoreCase(type)) {
            if (isChange) {
                nextY = pageHeight / 2 + 4.5f * pageMargin;
                contentStream.drawImage(pdImage, pageMargin * 2, nextY, width, height);
            } else {
                nextY = pageHeight / 2 - 3.5f * pageMargin;
                contentStream.drawImage(pdImage, pageMargin * 3.5f, nextY, width, height);
            }
        } else {
            if (realNextY < (height + pageBottomMargin)) {
                PDPage page = new PDPage(PDRectangle.A4);

                doc.addPage(page);
                contentStream = new PDPageContentStream(doc, page);
                realNextY = pageHeight - pageBottomMargin;
            }
            nextY = realNextY - height - (pageMargin / 2);
            // draw pic
            contentStream.drawImage(pdImage, pageMargin, nextY, width, height);
        }

        return nextY - (pageMargin / 2);
    }

    /**
     * Fills the general information page: heading, execute time, start and end times, time
     * interval, content source, data source count and, when devices were selected, a table of
     * them. Rows sit at fixed offsets below the top (48, 58, 78 and 98 points), with start and end
     * times 150 and 300 points right of the margin. The device table is drawn by
     * writeReportTableData, which closes or replaces the stream as it pages and may run over
     * several pages.
     */
    public void createReportGeneralInfo(PDDocument doc, PDPageContentStream contentStream, PDImageXObject linePdImageXObject,
            PDImageXObject titlePdImageXObject, Report report, String pageHeadTitle, PDFont font,
            List<GeneratorDevice> generatorDevices, String contentKeys, String timeZone) throws Exception {
        String reportInfo = "Report General Information";

        addText(doc, contentStream, reportInfo, pageMargin, pageHeight - 48, 11, new Color(25, 44, 68), font, false);

        // Times are epoch milliseconds, shifted to the report time zone and shown as yyyy-MM-dd
        // HH:mm:ss.
        if (report.getGenerateTime() != null) {
            java.util.Date generateTime = new java.util.Date(report.getGenerateTime());
            String nextDateStr = "Execute Time:  " + convertDate2String(generateTime, timeZone);

            addText(doc, contentStream, nextDateStr, pageMargin, pageHeight - 58, 7, new Color(25, 44, 68), font, false);
        }

        String startDateStr = "Start Time:  ";
        String endDateStr = "End Time:  ";

        String timeIntervalReportStr = "Time Interval:  ";

        String type = report.getType();
        String timeInterval = report.getTimeInterval();
        Long startTime = report.getStartTime();
        Long endTime = report.getEndTime();
        if (startTime == null) {
            startDateStr += "N/A";
        } else {
            startDateStr += convertDate2String(new java.util.Date(startTime), timeZone);
        }
        if (endTime == null) {
            endDateStr += "N/A";
        } else {
            endDateStr += convertDate2String(new java.util.Date(endTime), timeZone);
        }

        addText(doc, contentStream, startDateStr, pageMargin + 150, pageHeight - 98, 7, new Color(25, 44, 68), font, false);

        addText(doc, contentStream, endDateStr, pageMargin + 300, pageHeight - 98, 7, new Color(25, 44, 68), font, false);

        if (!Utils.isEmpty(timeInterval)) {
            String timeIntervalStr = generateTimeInterval(timeInterval, type);
            timeIntervalReportStr += timeIntervalStr;
        } else {
            timeIntervalReportStr += "N/A";
        }

        addText(doc, contentStream, timeIntervalReportStr, pageMargin, pageHeight - 98, 7, new Color(25, 44, 68), font, false);
        // Content source
        if (!"".equalsIgnoreCase(contentKeys)) {
            // The line is left out only for an empty string; "N/A" is still shown.
            String content = "Content Source:  " + contentKeys;
            addText(doc, contentStream, content, pageMargin + 150, pageHeight - 78, 7, new Color(25, 44, 68), font, false);
        }

        // selected devices title info
        if (!Utils.isEmpty(generatorDevices)) {
            String dataSource = "Data Source:  ";
            int countDevice = generatorDevices.size();
            // Interface reports count interfaces from the report's source count; others count the
            // selected devices, with singular or plural wording.
            if ("wiredTraffic".equalsIgnoreCase(type) || "wiredTopN".equalsIgnoreCase(type)) {
                int sourceCount = report.getSourceCount();
                if (sourceCount == 1) {
                    dataSource += sourceCount + " Interface";
                } else {
                    dataSource += sourceCount + " Interfaces";
                }

            } else {
                if (countDevice == 1) {
                    dataSource += countDevice + " Device";
                } else {
                    dataSource += countDevice + " Devices";
                }

            }
            addText(doc, contentStream, dataSource, pageMargin, pageHeight - 78, 7, new Color(25, 44, 68), font, false);


            String[] title = { "Device IP", "System Name", "Device MAC", "Site Name", "Network Name" };
            // Inventory reports move the label 20 points lower and mark the table with the
            // "inventory" key, which gives it a start height of pageHeight * 0.75 (446.46 on
            // landscape) and landscape continuation pages; others start at pageHeight * 0.85
            // (715.61 on portrait).
            float fixedNextY = pageHeight - 118;
            String flagKey = "";
            if ("deviceInventory".equalsIgnoreCase(type)) {
                flagKey = "inventory";
                fixedNextY = pageHeight - 138;
            } else {
                flagKey = null;
            }
            addText(doc, contentStream, "Selected Devices:", pageMargin, fixedNextY, 7, new Color(25, 44, 68), font, false);
            writeReportTableData(generatorDevices, "reportGeneralInfo", pageHeadTitle, title, flagKey, null, contentStream,
                    "generator", timeZone, doc, font, titlePdImageXObject, linePdImageXObject);
        }
        contentStream.close();
    }


    /**
     * Most lines any cell needs, at least 1. Each non-empty cell loses tabs, carriage returns and
     * one surrogate pair, then its width is estimated pessimistically as widest glyph times length
     * and divided by the column width less 4. Text with newlines counts each part, at least one
     * line per part. Example: 40 characters whose widest glyph is 5 points, in a 100-point column,
     * need ceil(200 / 96) = 3 lines.
     */
    private int computeTableRowCount(float[] columns, String[] title, Pattern pattern, PDFont font) throws Exception {
        int rate = 1;
        int length = title.length;
        for (int j = 0; j < length; j++) {
            String text = title[j];

            if (!Utils.isEmpty(text)) {
                // replace \t,\r
                if (text != null && (text.contains("\t") || text.contains("\r"))) {
                    Matcher m = pattern.matcher(text);
                    text = m.replaceAll("");
                }
                if (text.contains("\uD83D\uDE02")) {
                    text = text.replaceAll("\uD83D\uDE02", "");
                }

                float realWidth = columns[j];

                int contentTextRows = 0;
                if (text.contains("\n")) {
                    String[] textStr = text.split("\n");
                    for (int k = 0; k < textStr.length; k++) {
                        float contentWidth = computeMaxTextRealWidth(textStr[k], font, false) * textStr[k].length();
                        int rowNum = (int) Math.ceil(contentWidth / (realWidth - (tableMargin * 2)));
                        if (rowNum == 0) {
                            rowNum = 1;
                        }
                        contentTextRows += rowNum;
                    }
                } else {
                    float contentWidth = computeMaxTextRealWidth(text, font, false) * text.length();
                    contentTextRows = (int) Math.ceil(contentWidth / (realWidth - (tableMargin * 2)));
                    if (contentTextRows == 0 || contentTextRows == 1) {
                        continue;
                    }
                }

                if (contentTextRows > rate) {
                    rate = contentTextRows;
                }

            }
        }
        return rate;
    }

    /**
     * Width of the widest single character at 7 points (8 for titles), using the font size for a
     * character the font cannot measure; 0 for empty text.
     */
    private float computeMaxTextRealWidth(String text, PDFont font, boolean isTitle) {
        float fontSize = tableFontSize;
        if (isTitle) {
            fontSize = tableFontSize + 1;
        }
        float maxWid = 0;
        for (int i = 0; i < text.length(); i++) {
            float strWid = 0;
            try {
                strWid = fontSize * font.getStringWidth(text.substring(i, i + 1)) / 1000;
            } catch (Exception e) {
                strWid = fontSize;
            }
            if (strWid > maxWid) {
                maxWid = strWid;
            }
        }
        return maxWid;
    }

    /**
     * Writes a table of datas rows and returns a cursor 10 points below it. Each row's height
     * comes from computeTableRowCount; a page break can happen before a row that does not fit and
     * after a row when the next might not, each time closing the columns, opening a page with
     * header and footer and repeating the header. The stream passed in ends up closed, at a break
     * or at the end, so callers must not write to it afterwards.
     */
    public <T> float writeReportTableData(List<T> datas, String type, String pageHeadTitle, String[] title, String contentKey,
            String showType, PDPageContentStream contents, String imgName, String timeZone, PDDocument document, PDFont font,
            PDImageXObject titlePdImageXObject, PDImageXObject linePdImageXObject) throws Exception {

        float nexty = 0;
        float nextx = pageMargin;

        // For deviceInventory with charts (showType not "table") the table gets its own new
        // landscape page, its top at pageHeight - 54.
        float fixedNextY = generateFixedNextY(imgName, contentKey, showType);
        if ("deviceInventory".equalsIgnoreCase(type) && !"table".equalsIgnoreCase(showType)) {
            if (contents != null) {
                contents.close();
            }
            PDPage pdPage = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
            document.addPage(pdPage);
            fixedNextY = pageHeight - 2.7f * pageMargin;
            contents = new PDPageContentStream(document, pdPage);

            if (!Utils.isEmpty(pageHeadTitle)) {
                setPageHeadAndFooter(document, contents, linePdImageXObject, titlePdImageXObject, pageHeadTitle, font, timeZone);
            }
        }

        nexty = fixedNextY;


        contents.setFont(font, 7);
        contents.setNonStrokingColor(new Color(25, 44, 68));
        // table header style
        float[] columns = getColLength(type, contentKey);
        writeTableRow(contents, nexty);

        int rate = 1;
        // write table title
        if (!"reportGeneralInfo".equalsIgnoreCase(type)) {
            // Every table except general information gets a two-line header.
            rate = 2;
        }
        writeTableTitle(contents, columns, title, nextx, nexty, rate, font);

        // The body starts one header height down: 24 points for general information, 24 + 24 * 0.3
        // = 31.2 otherwise.
        float totalHeight = tableRowHeight + (tableRowHeight * (rate - 1) * 0.3f);
        nexty -= totalHeight;

        // write table content
        int size = datas.size();
        String isSpecial = "";
        Pattern pattern = Pattern.compile("\t|\r");
        for (int i = 0; i < size; i++) {
            writeTableRow(contents, nexty);
            Object object = datas.get(i);
            String[] value = generateTableValue(i, type, object, title, contentKey, timeZone);
            if (value == null) {
                continue;
            }
            // table rows
            if (value.length != 0) {
                // compute value length
                rate = computeTableRowCount(columns, value, pattern, font);

                totalHeight = tableRowHeight + (tableRowHeight * (rate - 1) * 0.3f);
                // Break before the row when it would end within 50 points of the page bottom;
                // these breaks size the page through getAdjustPage.
                if (nexty < totalHeight + pageMargin * 2.5f) {

                    writeTableCol(contents, columns, nexty, fixedNextY);

                    if (contents != null) {
                        contents.close();
                    }

                    PDPage newPage = getAdjustPage(type, contentKey);
                    document.addPage(newPage);

                    fixedNextY = pageHeight - 2.7f * pageMargin;
                    contents = new PDPageContentStream(document, newPage);
                    if (!Utils.isEmpty(pageHeadTitle)) {
                        setPageHeadAndFooter(document, contents, linePdImageXObject, titlePdImageXObject, pageHeadTitle, font, timeZone);
                    }

                    nexty = fixedNextY;
                    nextx = pageMargin;
                    writeTableRow(contents, nexty);

                    // write title after paging
                    if (i != 0) {
                        // compute old title length
                        int titleRate = computeTableRowCount(columns, title, pattern, font);
                        // write title
                        writeTableTitle(contents, columns, title, nextx, nexty, titleRate, font);
                        // compute current title line
                        float titleHeight = tableRowHeight + (tableRowHeight * (titleRate - 1) * 0.3f);
                        nexty -= titleHeight;
                        nextx = pageMargin;
                        writeTableRow(contents, nexty);
                    }

                }

                for (int j = 0; j < title.length; j++) {
                    String text = value[j];
                    // Text for which Utils.isChinese is true goes through Utils.formateString
                    // first.
                    if (!Utils.isEmpty(text) && Utils.isChinese(text)) {
                        text = Utils.formateString(text);
                    }
                    float realWidth = columns[j];
                    if (!Utils.isEmpty(text)) {

                        Matcher m = pattern.matcher(text);
                        text = m.replaceAll("");

                        // emoji
                        if (text.contains("\uD83D\uDE02")) {
                            text = text.replaceAll("\uD83D\uDE02", "");
                        }

                    } else {
                        text = "";
                    }
                    // Every cell gets the row's rate, so all cells of a row are wrapped and
                    // centred for the same height.
                    writeTableText(contents, text, nextx, nexty, font, realWidth, rate, isSpecial);

                    nextx += realWidth;
                }

                // next row
                nexty -= totalHeight;
                writeTableRow(contents, nexty);
                // use only one line or last element
                if (size == 1 || i == size - 1) {
                    // Column lines close the table after its last row.
                    writeTableCol(contents, columns, nexty, fixedNextY);
                }

                // connect up paging
                // subscribe device or generator info
                if (nexty < totalHeight + pageMargin * 2.5f && i != size - 1) {

                    // After-row break: general information continuations use getAdjustPage, others
                    // a landscape A4 page with a two-line header.
                    writeTableCol(contents, columns, nexty, fixedNextY);

                    if (contents != null) {
                        contents.close();
                    }

                    rate = 1;

                    PDPage newPage = null;
                    if (!("reportGeneralInfo".equalsIgnoreCase(type))) {
                        rate = 2;
                        newPage = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
                    } else {
                        newPage = getAdjustPage(type, contentKey);
                    }

                    document.addPage(newPage);
                    fixedNextY = pageHeight - 2.7f * pageMargin;
                    contents = new PDPageContentStream(document, newPage);
                    if (!Utils.isEmpty(pageHeadTitle)) {
                        setPageHeadAndFooter(document, contents, linePdImageXObject, titlePdImageXObject, pageHeadTitle, font, timeZone);
                    }

                    writeTableRow(contents, fixedNextY);
                    // write table title
                    writeTableTitle(contents, columns, title, pageMargin, fixedNextY, rate, font);
                    totalHeight = tableRowHeight + (tableRowHeight * (rate - 1) * 0.3f);
                    nexty = fixedNextY - totalHeight;
                }
            }
            // next col
            nextx = pageMargin;
        }

        contents.close();

        return nexty - pageMargin / 2;
    }

    /**
     * Table top for writeReportTableData; the type parameter receives the caller's content key,
     * and later matches override earlier ones. imgName "generator" gives pageHeight * 0.85, an
     * empty or null imgName pageHeight - 54, any other pageHeight * 0.6; an "inventory" key then
     * gives pageHeight * 0.75, and deviceInventory without a table-only showType gives pageHeight
     * / 2 - 80.
     */
    private float generateFixedNextY(String imgName, String type, String showType) {
        float fixedNextY = 0;

        if (imgName != null) {
            fixedNextY = pageHeight * 0.6f;
        }
        if ("".equals(imgName) || imgName == null) {
            fixedNextY = pageHeight - 2.7f * pageMargin;
        }
        if ("generator".equals(imgName)) {
            fixedNextY = pageHeight * 0.85f;
        }

        if ("inventory".equalsIgnoreCase(type)) {
            fixedNextY = pageHeight * 0.75f;
        }

        if ("deviceInventory".equalsIgnoreCase(type) && !"table".equalsIgnoreCase(showType)) {
            fixedNextY = pageHeight / 2 - 4 * pageMargin;
        }
        return fixedNextY;
    }


    /**
     * Draws cols.length + 1 vertical lines from fixedNextY down to nexty, starting at the left
     * margin and stepping by each width. Each width array from getColLength sums to tableWid, so
     * the last line meets the right end of the row lines at pageWidth - pageMargin.
     */
    private void writeTableCol(PDPageContentStream contents, float[] cols, float nexty, float fixedNextY) throws IOException {
        float nextx = pageMargin;
        for (int j = 0; j <= cols.length; j++) {
            contents.moveTo(nextx, fixedNextY);
            contents.setStrokingColor(new Color(232, 232, 232));
            contents.setNonStrokingColor(new Color(232, 232, 232));
            contents.lineTo(nextx, nexty);
            contents.stroke();
            if (j == cols.length) {
                nextx = pageWidth - pageMargin;
            } else {
                nextx += cols[j];
            }
        }
    }

    /**
     * One light grey line across the whole content width at y = nexty, independent of the columns.
     */
    private void writeTableRow(PDPageContentStream contents, float nexty) throws IOException {
        float fixedNextX = (pageWidth - pageMargin);
        float nextx = pageMargin;
        contents.moveTo(nextx, nexty);
        contents.setStrokingColor(new Color(232, 232, 232));
        contents.setNonStrokingColor(new Color(232, 232, 232));
        contents.lineTo(fixedNextX, nexty);
        contents.stroke();
    }

    /**
     * Header row used by handleOtherReport: one unwrapped line per title, 4 points right of its
     * column line and 14 points below the row top.
     */
    private void writeTableTitleV2(PDPageContentStream contents, float[] columns, String[] title, float textx, float texty, PDFont font)
            throws IOException {
        contents.setFont(font, 7);
        contents.setNonStrokingColor(new Color(25, 44, 68));
        int length = title.length;
        for (int j = 0; j < length; j++) {
            String text = title[j];
            float realWidth = columns[j];
            contents.beginText();

            float nextY = texty - (1 * tableMargin) - (tableRowHeight / 2);
            contents.newLineAtOffset(textx + (2 * tableMargin), nextY);
            contents.showText(text);
            contents.endText();
            textx += realWidth;
        }
    }

    /**
     * Header cells go through writeTableText with no special mode, so long titles wrap like body
     * text when rate is above 1.
     */
    private void writeTableTitle(PDPageContentStream contents, float[] columns, String[] title, float textx, float texty, int rate,
            PDFont font) throws Exception {
        int length = title.length;
        for (int j = 0; j < length; j++) {
            String text = title[j];
            if (Utils.isEmpty(text)) {
                text = "";
            }
            float realWidth = columns[j];

            writeTableText(contents, text, textx, texty, font, realWidth, rate, null);

            textx += realWidth;
        }
    }

    private void writeTableText(PDPageContentStream contents, String text, float textx, float texty, PDFont font, float realWidth,
            int rate, String type) throws Exception {
        contents.setFont(font, 7);
        contents.setNonStrokingColor(new Color(25, 44, 68));
        if (rate == 1) {
            contents.beginText();
            float nextY = texty - 2 - (tableRowHeight * (1 + (rate - 1) * 0.3f) / 2);
            contents.newLineAtOffset(textx + tableMargin, nextY);
            try {
                if (text.contains("\n")) {
                    text = text.replaceAll("\n", "");
                }
                if (text.contains("\t")) {
                    text = text.replaceAll("\t", "");
                }
                contents.showText(text);
            } catch (Exception e) {
                contents.showText("**");
            }
            contents.endText();
            return;
        }

        // Real width at 7 points, compared below with the column width less 2 points.
        float contentWidth = computeTextRealWidth(text, font);

        if ((contentWidth + tableMargin) <= realWidth) {
            contents.beginText();
            float nextY = texty - (tableMargin) - (tableRowHeight * (1 + (rate - 1) * 0.3f) / 2);
            contents.newLineAtOffset(textx + tableMargin, nextY);
            try {
                if (text.contains("\n")) {
                    text = text.replaceAll("\n", "");
                }
                contents.showText(text);
            } catch (Exception e) {
                contents.showText("**");
            }
            contents.endText();
        } else {
            int filterIndex = contentOneRowText(text, realWidth, font, false) - 1;

            float padding = 0;

            // Trap bindings: the part before the first "Binding" is one line, and each later part
            // gets its "Binding " prefix back and, if longer than the fit count, is split once
            // into two lines.
            if ("special".equalsIgnoreCase(type)) {
                String[] sub = text.split("Binding");

                for (int i = 0; i < sub.length; i++) {
                    contents.beginText();
                    float nextY = texty - (1 * tableMargin) - (tableRowHeight / 2) - padding;
                    contents.newLineAtOffset(textx + tableMargin, nextY);
                    padding += tableFontSize + 2;
                    if (i == 0) {
                        contents.showText(sub[i]);
                    } else {
                        String subTxt = "Binding " + sub[i];
                        filterIndex = contentOneRowText(subTxt, realWidth, font, false) - 1;
                        if (subTxt.length() > filterIndex) {
                            String subTxt1 = subTxt.substring(0, filterIndex);
                            try {
                                contents.showText(subTxt1);
                            } catch (Exception e) {
                                contents.showText("**");
                            }
                            contents.endText();
                            contents.beginText();
                            nextY -= tableFontSize + 3;
                            contents.newLineAtOffset(textx + 2, nextY);
                            String subTxt2 = subTxt.substring(filterIndex);
                            try {
                                contents.showText(subTxt2);
                            } catch (Exception e) {
                                contents.showText("**");
                            }
                            padding += tableFontSize + 2;
                        } else {
                            try {
                                contents.showText(subTxt);
                            } catch (Exception e) {
                                contents.showText("**");
                            }
                        }
                    }
                    contents.endText();
                }
            } else if (text.contains("\n")) {
                // line break
                filterIndex -= 1;

                // Newline mode fits one character less per line; each part is split into length /
                // filterIndex + 1 lines of filterIndex characters, 9 points apart starting 10
                // points below the row top.
                String[] textStr = text.split("\n");
                for (int i = 0; i < textStr.length; i++) {
                    String subText = textStr[i];
                    int m = subText.length() / filterIndex + 1;
                    if (subText.length() == filterIndex) {
                        m = 1;
                    }
                    boolean isEnd = false;
                    for (int k = 0; k < m; k++) {
                        String writeText = "";
                        if (k == m - 1) {
                            writeText = subText;
                        } else {
                            if (subText.length() > filterIndex) {
                                writeText = subText.substring(0, filterIndex);
                                subText = subText.substring(filterIndex);
                            } else {
                                isEnd = true;
                                writeText = subText;
                            }
                        }

                        float nextY = texty - 10 - padding;
                        float nextX = textx + tableMargin;
                        contents.beginText();
                        contents.newLineAtOffset(nextX, nextY);
                        try {
                            contents.showText(writeText);
                        } catch (Exception e) {
                            contents.showText("**");
                        }
                        contents.endText();
                        padding += 9;
                        if (isEnd) {
                            break;
                        }
                    }
                }

            } else {
                boolean isEnd = false;
                float textWid = computeMaxTextRealWidth(text, font, false) * text.length();
                int rowCount = (int) Math.ceil(textWid / (realWidth - (tableMargin * 2)));
                for (int i = 0; i < rate; i++) {
                    String subText = "";
                    if (i == rate - 1 || text.length() < filterIndex || filterIndex == 0) {
                        subText = text;
                        isEnd = true;
                    } else {
                        if (text.length() > filterIndex) {
                            subText = text.substring(0, filterIndex);
                            text = text.substring(filterIndex);

                            int filterIndexNext = contentOneRowText(text, realWidth, font, false) - 1;
                            filterIndex = filterIndexNext;
                        } else if (text.length() == filterIndex) {
                            subText = text.substring(0, filterIndex);
                            isEnd = true;
                        }
                    }

                    contents.beginText();
                    float nextY = texty - (tableRowHeight * (1 + (rate - rowCount) * 0.3f) / 2) - padding;
                    contents.newLineAtOffset(textx + tableMargin, nextY);
                    padding += 9;
                    try {
                        contents.showText(subText);
                    } catch (Exception e) {
                        contents.showText("**");
                    }
                    contents.endText();
                    if (isEnd) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sum of per-character widths at 7 points, counting 7 points for a character the font cannot
     * measure.
     */
    private float computeTextRealWidth(String text, PDFont font) {
        float totalWid = 0;
        for (int i = 0; i < text.length(); i++) {
            float strWid = 0;
            try {
                strWid = tableFontSize * font.getStringWidth(text.substring(i, i + 1)) / 1000;
            } catch (Exception e) {
                strWid = tableFontSize;
            }
            totalWid += strWid;
        }
        return totalWid;
    }

    /**
     * Number of characters that fit in realWidth, found by adding character widths until the total
     * passes it: "abcd" at 3 points each in 7 points gives 2. When the whole text fits, the count
     * is the characters before the last plus how many more of the widest glyph would fit, so "abc"
     * in 20 points gives 2 + (20 - 9) / 3 = 5. Callers subtract 1 to get a cut index; empty text
     * gives 0.
     */
    private int contentOneRowText(String text, float realWidth, PDFont font, boolean isTitle) {
        int num = 0;
        float totalWid = 0;
        float fontSize = tableFontSize;
        if (isTitle) {
            fontSize = tableFontSize + 1;
        }

        float maxWid = 0;
        for (int i = 0; i < text.length(); i++) {
            float strWid = 0;
            try {
                strWid = fontSize * font.getStringWidth(text.substring(i, i + 1)) / 1000;
            } catch (Exception e) {
                strWid = fontSize;
            }
            if (strWid > maxWid) {
                maxWid = strWid;
            }
            totalWid += strWid;
            if (totalWid > realWidth) {
                break;
            }

            if (i == text.length() - 1) {
                int count = (int) ((realWidth - totalWid) / maxWid);
                num += count;
                break;
            }
            num += 1;
        }
        return num;
    }


    /**
     * One row of cell texts for type. Device TopN gives rank (i + 1), IP, name and formatted
     * value; general information reads a GeneratorDevice with "N/A" for missing fields; inventory
     * converts a map or DeviceDetailData to JSON; syslog gives time, severity and message; any
     * other type goes through generateValue with one cell per title. Map rows become JSONObject
     * through a JSON text round trip.
     */
    private <T> String[] generateTableValue(int i, String type, Object datas, String[] title, String contentKey, String timeZone) {
        String[] value = null;
        JSONObject obj = null;

        if ("deviceTopN".equalsIgnoreCase(type)) {
            value = new String[4];
            JSONObject jsonObject = null;
            if (datas instanceof AbstractMap) {
                Map linkedHashMap = (Map) datas;
                jsonObject = (JSONObject) JSONObject.parse(JSONObject.toJSONString(linkedHashMap));
            } else {
                jsonObject = (JSONObject) datas;
            }
            // String.valueOf turns a missing value into "null", which transferReportValue shows as
            // "N/A".
            value[3] = transferReportValue(contentKey, String.valueOf(jsonObject.getString("value")));
            value[2] = jsonObject.getString("deviceName");
            value[1] = jsonObject.getString("deviceIP");
            value[0] = String.valueOf(i + 1);
        } else if ("wiredTopN".equalsIgnoreCase(type)) {
            value = new String[5];
            // The map form shows the port as "ifIndex(ifName)" and calls toString on
            // each field, so every one of these keys must be present. The JSONObject form shows
            // only ifName.
            if (datas instanceof AbstractMap) {
                Map linkedHashMap = (Map) datas;
                value[4] = transferReportValue(contentKey, linkedHashMap.get("value").toString());
                value[3] = linkedHashMap.get("deviceName").toString();
                value[2] = ((Number) linkedHashMap.get("ifIndex")).intValue() + "(" + linkedHashMap.get("ifName").toString() + ")";
                value[1] = linkedHashMap.get("deviceIP").toString();
            } else {
                JSONObject jsonObject = (JSONObject) datas;

                value[4] = transferReportValue(contentKey, String.valueOf(jsonObject.getString("value")));
                value[3] = jsonObject.getString("deviceName");
                value[2] = jsonObject.getString("ifName");
                value[1] = jsonObject.getString("deviceIP");
            }
            value[0] = String.valueOf(i + 1);
        } else if ("reportGeneralInfo".equalsIgnoreCase(type)) {
            value = new String[5];
            // General information rows must be GeneratorDevice instances; anything else throws
            // ClassCastException.
            GeneratorDevice generatorDevice = (GeneratorDevice) datas;
            value[0] = generatorDevice.getDeviceIP() == null ? "N/A" : generatorDevice.getDeviceIP();
            value[1] = generatorDevice.getSystemName() == null ? "N/A" : generatorDevice.getSystemName();
            value[2] = generatorDevice.getDeviceMAC() == null ? "N/A" : generatorDevice.getDeviceMAC();
            value[3] = generatorDevice.getSite() == null ? "N/A" : generatorDevice.getSite();
            value[4] = generatorDevice.getNetwork() == null ? "N/A" : generatorDevice.getNetwork();

        } else if ("deviceInventory".equalsIgnoreCase(type)) {
            value = new String[14];
            if (datas instanceof AbstractMap) {
                Map linkedHashMap = (Map) datas;
                obj = (JSONObject) JSONObject.parse(JSONObject.toJSONString(linkedHashMap));
            } else {
                // Inventory rows that are not maps must be DeviceDetailData instances.
                DeviceDetailData deviceDetailData = (DeviceDetailData) datas;
                obj = (JSONObject) JSONObject.toJSON(deviceDetailData);
            }
            value = generateDeviceInventory(obj, value, timeZone);
        } else if ("syslog".equalsIgnoreCase(type)) {
            obj = (JSONObject) JSON.toJSON(datas);
            value = new String[title.length];
            // time serverity message
            Date dateTime = obj.getDate("createTime");
            // Syslog time goes through Utils.convertDate2String, which takes no time zone
            // argument, unlike the time cell filled by generateValue.
            value[0] = Utils.convertDate2String(dateTime);
            value[1] = obj.getString("severity");
            value[2] = obj.getString("message");

        } else {
            obj = (JSONObject) JSON.toJSON(datas);
            value = new String[title.length];
            value = generateValue(obj, value, title, contentKey, timeZone, type);
        }
        return value;
    }

    /**
     * Fills cells by title position: value[0] is always the time, from "time" (epoch
     * milliseconds, a string or a number) or else "createTime". Later blocks overwrite earlier ones, for example the
     * plain "value" mapping into value[1] before the RX/TX blocks. A cell left null makes the PDF
     * writer in handleOtherReport skip the whole row and leaves a blank cell in the XLS export.
     */
    private String[] generateValue(JSONObject obj, String[] value, String[] title, String contentKey, String timeZone, String type) {
        // The titles as one string, e.g. "[Time, RX Packets, TX Packets]", so the checks below can
        // test substrings. "TX" also matches the packets, errors and discards headings, so for
        // those the rate block runs first and a later block may overwrite its cells.
        String titleStr = Arrays.asList(title).toString();

        if ("deviceInventory".equalsIgnoreCase(contentKey)) {
            value = generateDeviceInventory(obj, value,timeZone);
        } else if ("syslog".equalsIgnoreCase(contentKey)) {
            Date dateTime = obj.getDate("createTime");
            value[0] = Utils.convertDate2String(dateTime);
        } else {
            // The time comes from "time" or else "createTime"; a row with neither fails at new
            // Date(time), which unboxes a null Long.
            String timeStr = obj.getString("time");
            Long time = null;
            if (Utils.isEmpty(timeStr)) {
                time = obj.getLong("createTime");
            } else {
                time = obj.getLong("time");
            }
            Date dateTime = new Date(time);
            value[0] = convertDate2String(dateTime, timeZone);
        }


        // Trap message cells combine the OID name or the OID with every variable binding, e.g.
        // "Trap OID: x" followed by "Binding Variable:o1=v1"; writeTableText splits these at
        // "Binding".
        if ("trap".equalsIgnoreCase(contentKey)) {
            value[1] = obj.getString("snmpVersion");
            value[2] = obj.getString("genericType");
            JSONArray trapContentArray = new JSONArray();
            if (obj.get("content") != null
                    && "ArrayList".equalsIgnoreCase(obj.get("content").getClass().getSimpleName())) {
                List<Map<String, Object>> reportObj = (List<Map<String, Object>>) obj.get("content");
                if (reportObj != null) {
                    trapContentArray.addAll(reportObj);
                } else {
                    trapContentArray.add(obj);
                }
            } else {
                if (((JSONArray) obj.get("content")) != null) {
                    trapContentArray.addAll((JSONArray) obj.get("content"));
                }
            }

            String trapDetail = generateTrapDetail(trapContentArray);
            value[3] = "Trap OID Name:" + obj.getString("trapOidName") + trapDetail;
            value[4] = "Trap OID: " + obj.getString("trapOid") + trapDetail;
        }

        if ("fan".equalsIgnoreCase(contentKey)) {
            value[1] = "Fan" + obj.getString("unitId") + "-" + obj.getString("fanId");
        }
        // Where the formatted value goes: fan to the third cell, temperature and memory to the
        // third after a name in the second, everything else to the second.
        String reportValue = obj.getString("value");
        if (!Utils.isEmpty(reportValue)) {
            if ("fan".equalsIgnoreCase(contentKey)) {
                value[2] = transferReportValue(contentKey, reportValue);
            } else if ("temperature".equalsIgnoreCase(contentKey) || "memory".equalsIgnoreCase(contentKey)) {
                value[1] = obj.getString("name");
                value[2] = transferReportValue(contentKey, reportValue);
            } else {
                value[1] = transferReportValue(contentKey, reportValue);
            }
        }
        // wireless
        if (titleStr.contains("TX")) {
            // Rates may be stored as rx/tx or as rxSpeed/txSpeed. A missing rate leaves its cell
            // null; other values, "0.0" included, are formatted as bits per second, with zero
            // shown as "0".
            String rxStr = obj.getString("rx");
            String txStr = obj.getString("tx");

            if (Utils.isEmpty(rxStr)) {
                rxStr = obj.getString("rxSpeed");
            }
            if (Utils.isEmpty(txStr)) {
                txStr = obj.getString("txSpeed");
            }
            Double rxValue = 0.0;
            Double txValue = 0.0;
            if (!Utils.isEmpty(rxStr) && !"0.0".equalsIgnoreCase(rxStr)) {
                rxValue = Double.valueOf(rxStr);
            }
            if (!Utils.isEmpty(txStr) && !"0.0".equalsIgnoreCase(txStr)) {
                txValue = Double.valueOf(txStr);
            }

            if (Utils.isEmpty(rxStr)) {
                value[1] = null;
            } else {
                value[1] = transferTrafficUnit(rxValue, true, "Ntop");
            }
            if (Utils.isEmpty(txStr)) {
                value[2] = null;
            } else {
                value[2] = transferTrafficUnit(txValue, true, "Ntop");
            }
        }
        // ntop
        if ("wiredTraffic".equalsIgnoreCase(type)) {
            // Wired interface counters: errors and discards become bare numbers with K, M and
            // larger suffixes, packets get pps units. fastjson's getDoubleValue yields 0 for a
            // missing key.
            if (titleStr.contains("Packets") || titleStr.contains("Error") || titleStr.contains("Discard")) {
                Double rxValue = obj.getDoubleValue("rx");
                Double txValue = obj.getDoubleValue("tx");
                if (titleStr.contains("Discard") || titleStr.contains("Error")) {
                    value[1] = transferTrafficUnit(rxValue, null, "Ntop");
                    value[2] = transferTrafficUnit(txValue, null, "Ntop");
                } else {
                    value[1] = transferTrafficUnit(rxValue, false, "Ntop");
                    value[2] = transferTrafficUnit(txValue, false, "Ntop");
                }

            }
        } else {
            // Other types read rxPackets/txPackets or rxError/txError, leaving a cell null when
            // its field is missing or empty.
            if (titleStr.contains("RX Packets")) {
                Double rxValue = 0.0;
                Double txValue = 0.0;
                if (Utils.isEmpty(obj.getString("rxPackets"))) {
                    value[1] = null;
                } else {
                    rxValue = obj.getDoubleValue("rxPackets");
                    value[1] = transferTrafficUnit(rxValue, false, "Ntop");
                }

                if (Utils.isEmpty(obj.getString("txPackets"))) {
                    value[2] = null;
                } else {
                    txValue = obj.getDoubleValue("txPackets");

                    value[2] = transferTrafficUnit(txValue, false, "Ntop");
                }
            } else if (titleStr.contains("RX Errors")) {
                Double rxValue = 0.0;
                Double txValue = 0.0;
                if (Utils.isEmpty(obj.getString("rxError"))) {
                    value[1] = null;
                } else {
                    rxValue = obj.getDoubleValue("rxError");
                    value[1] = transferTrafficUnit(rxValue, false, "Ntop");
                }

                if (Utils.isEmpty(obj.getString("txError"))) {
                    value[2] = null;
                } else {
                    txValue = obj.getDoubleValue("txError");
                    value[2] = transferTrafficUnit(txValue, false, "Ntop");
                }
            }
        }
        // syslog
        if (titleStr.contains("Severity")) {
            // Syslog and wireless client rows take fixed fields for their second and third cells.
            value[1] = obj.getString("severity");
            value[2] = obj.getString("message");
        }
        if (titleStr.contains("SSID")) {
            value[1] = obj.getString("ssidName");
            value[2] = obj.getString("authenticatedClientCount");
        }

        return value;
    }

    /**
     * Concatenates "Binding Variable:" + oid + "=" + valueDescription for each binding with no
     * separator, so two bindings give "Binding Variable:a=bBinding Variable:c=d"; an empty array
     * gives "".
     */
    private String generateTrapDetail(JSONArray trapContentArray) {
        StringBuffer stringBuffer = new StringBuffer();
        String oid = "";
        String oidValue = "";

        for (int i = 0; i < trapContentArray.size(); i++) {
            stringBuffer.append("Binding Variable:");
            JSONObject jsonObject = null;
            if (trapContentArray.get(i) instanceof AbstractMap) {
                Map linkedHashMap = (Map) trapContentArray.get(i);
                jsonObject = (JSONObject) JSONObject.parse(JSONObject.toJSONString(linkedHashMap));
            } else {
                jsonObject = (JSONObject) trapContentArray.get(i);
            }

            oid = jsonObject.getString("oid");
            stringBuffer.append(oid);
            stringBuffer.append("=");
            oidValue = jsonObject.getString("valueDescription");
            stringBuffer.append(oidValue);
        }
        return stringBuffer.toString();
    }

    /**
     * Fills the fourteen inventory cells in the order of the inventory headings. Site and network
     * are joined with "/", so missing ones show as "null". Purchase and warranty dates are epoch
     * milliseconds shown as dates and left null when absent; keeper and the service fields default
     * to "".
     */
    private String[] generateDeviceInventory(JSONObject obj, String[] value, String timeZone) {
        value[0] = obj.getString("site") + "/" + obj.get("network");
        value[1] = obj.getString("deviceIP");
        value[2] = obj.getString("macAddr");
        value[3] = obj.getString("systemName") == null ? "N/A" : obj.getString("systemName");
        value[4] = obj.getString("deviceType");
        value[5] = obj.getString("moduleType");
        value[6] = obj.getString("serialNumber");
        value[7] = obj.getString("fwVersion");
        value[8] = obj.getString("hwVersion");
        Long purchaseDate = obj.getLong("purchaseData");
        if (purchaseDate != null) {
            value[9] = convertDateToStr(new Date(purchaseDate), timeZone);
        }
        Long warrantlyExpiration = obj.getLong("warrantlyExpiration");
        if (warrantlyExpiration != null) {
            value[11] = convertDateToStr(new Date(warrantlyExpiration), timeZone);
        }
        value[10] = obj.getString("keeper") == null ? "" : obj.getString("keeper");
        value[12] = obj.getString("serviceVendor") == null ? "" : obj.getString("serviceVendor");
        value[13] = obj.getString("serviceContact") == null ? "" : obj.getString("serviceContact");

        return value;
    }

    /**
     * Formats a metric value for display; "null" becomes "N/A". For CPU, memory, fan, temperature
     * and response time the digits after the first dot are read: above zero gives two decimals,
     * otherwise the value is truncated, then a unit is added. "45.678" gives "45.68%", "45.0"
     * gives "45%", and "45" with no dot reads the whole text and gives "45.00%". Traffic keys get
     * byte units, client, trap and syslog values pass through, and any other key gives "N/A".
     */
    private String transferReportValue(String contentkey, String reportValue) {
        int valueInt = 0;
        if ("null".equalsIgnoreCase(reportValue)) {
            reportValue = "N/A";
        } else if ("cpu".equalsIgnoreCase(contentkey) || "memory".equalsIgnoreCase(contentkey)
                || "Fan".equalsIgnoreCase(contentkey) || "Temperature".equalsIgnoreCase(contentkey)
                || "Response".equalsIgnoreCase(contentkey)
                || "responseTime".equalsIgnoreCase(contentkey)) {
            Long value = Long.valueOf(reportValue.substring(reportValue.indexOf(".") + 1));
            if (value > 0) {
                reportValue = String.format("%.2f", Double.valueOf(reportValue));
                if ("Temperature".equalsIgnoreCase(contentkey)) {
                    reportValue += "℃";
                } else if ("Fan".equalsIgnoreCase(contentkey)) {
                    reportValue += "rpm";
                } else if ("Response".equalsIgnoreCase(contentkey) || "responseTime".equalsIgnoreCase(contentkey)) {
                    reportValue += "ms";
                } else {
                    reportValue += "%";
                }

            } else {
                valueInt = Double.valueOf(reportValue).intValue();
                if ("Temperature".equalsIgnoreCase(contentkey)) {
                    reportValue = valueInt + "℃";
                } else if ("Fan".equalsIgnoreCase(contentkey)) {
                    reportValue = valueInt + "rpm";
                } else if ("Response".equalsIgnoreCase(contentkey) || "responseTime".equalsIgnoreCase(contentkey)) {
                    reportValue = valueInt + "ms";
                } else {
                    reportValue = valueInt + "%";
                }

            }
        } else if ("clientAP".equalsIgnoreCase(contentkey)) {
            return reportValue;
        } else if ("tx".equalsIgnoreCase(contentkey) || "rx".equalsIgnoreCase(contentkey)
                || "wirelessRx".equalsIgnoreCase(contentkey) || "wirelessTx".equalsIgnoreCase(contentkey)) {
            Double repValue = Double.valueOf(reportValue);
            reportValue = transferTrafficUnit(repValue, null, "top");
        } else if ("trap".equalsIgnoreCase(contentkey) || "syslog".equalsIgnoreCase(contentkey)) {
            return reportValue;
        } else {
            reportValue = "N/A";
        }
        return reportValue;
    }


    /**
     * Scales by powers of 1000 up to peta and adds a unit chosen by isBps: null with top "top"
     * gives bytes (B, KB, MB and so on), null otherwise a bare number with K, M and so on, true
     * bits per second, false packets per second. Example: 1536000 with isBps true is divided by
     * 1000000, passed to Utils.formatDouble with 2, and followed by "Mbps". Values of 1E18 or more
     * give "".
     */
    private String transferTrafficUnit(Double repValue, Boolean isBps, String top) {
        String reportValue = "";
        if (repValue < 1000) {
            if (isBps == null) {
                if ("top".equalsIgnoreCase(top)) {
                    reportValue = Utils.formatDouble(repValue, 2) + "B";
                } else {
                    reportValue = Utils.formatDouble(repValue, 2) + "";
                }

            } else if (isBps) {
                reportValue = Utils.formatDouble(repValue, 2) + "bps";

            } else {
                reportValue = Utils.formatDouble(repValue, 2) + "pps";
            }
            // Zero replaces the unit text with "0".
            if (repValue.doubleValue() == 0) {
                reportValue = "0";
            }
        } else if (repValue < 1E06) {
            if (isBps == null) {

                if ("top".equalsIgnoreCase(top)) {
                    reportValue = Utils.formatDouble(repValue / 1000, 2) + "KB";
                } else {
                    reportValue = Utils.formatDouble(repValue / 1000, 2) + "K";
                }
            } else if (isBps) {
                reportValue = Utils.formatDouble(repValue / 1000, 2) + "Kbps";

            } else {
                reportValue = Utils.formatDouble(repValue / 1000, 2) + "Kpps";
            }

        } else if (repValue < 1E09) {
            if (isBps == null) {

                if ("top".equalsIgnoreCase(top)) {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000, 2) + "MB";
                } else {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000, 2) + "M";
                }
            } else if (isBps) {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000, 2) + "Mbps";
            } else {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000, 2) + "Mpps";
            }
        } else if (repValue < 1E12) {
            if (isBps == null) {

                if ("top".equalsIgnoreCase(top)) {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000, 2) + "GB";
                } else {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000, 2) + "G";
                }
            } else if (isBps) {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000, 2) + "Gbps";
            } else {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000, 2) + "Gpps";
            }
        } else if (repValue < 1E15) {
            if (isBps == null) {

                if ("top".equalsIgnoreCase(top)) {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000, 2) + "TB";
                } else {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000, 2) + "T";
                }
            } else if (isBps) {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000, 2) + "Tbps";
            } else {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000, 2) + "Tpps";
            }

        } else if (repValue < 1E18) {
            if (isBps == null) {

                if ("top".equalsIgnoreCase(top)) {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000 / 1000, 2) + "PB";
                } else {
                    reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000 / 1000, 2) + "P";
                }
            } else if (isBps) {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000 / 1000, 2) + "Pbps";
            } else {
                reportValue = Utils.formatDouble(repValue / 1000 / 1000 / 1000 / 1000 / 1000, 2) + "Ppps";
            }
        }

        return reportValue;
    }


    /**
     * Width of text drawn at 10 points, after removing tabs, carriage returns, newlines and one
     * surrogate pair; an IOException from the font gives 0. text must be non-null, since contains
     * is called on it.
     */
    private float computeWidth(String text, PDFont font) {
        float realWidth = 0f;
        try {
            if (text != null) {
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(text);
                text = m.replaceAll("");

            }
            if (text.contains("\uD83D\uDE02")) {
                text = text.replaceAll("\uD83D\uDE02", "");
            }
            realWidth = (10 * font.getStringWidth(text)) / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return realWidth;
    }

    /**
     * Draws a createPdf cell. rowNum is the shared fractional line count, and round(rowNum) + 1
     * lines are available. Characters per line are estimated as textLen * |colWidth| /
     * contentWidth: 50 characters measuring 250 points in a 111-point column give 22. Text within
     * that count is one line, lowered 6 points per unit of rowNum; longer text is cut into slices
     * 13 points apart, the last taking the rest. Empty text yields NaN, which rounds to 0, so one
     * empty line is shown. On failure the open text object is ended and the text logged.
     */
    private void insertTableCellContent(PDDocument document, PDPageContentStream contents, float rowNum, float colWidth, String text,
            float textx, float texty, PDFont font) {
        try {
            if (text != null) {
                Pattern p = Pattern.compile("\t|\r|\n");
                Matcher m = p.matcher(text);
                text = m.replaceAll("");
            }
            if (text.contains("\uD83D\uDE02")) {
                text = text.replaceAll("\uD83D\uDE02", "");
            }
            int cellRow = Math.round(rowNum) + 1;
            // use font to count content length
            contents.setFont(font, 7);
            contents.setNonStrokingColor(new Color(25, 44, 68));
            float contentWidth = computeWidth(text, font);
            float contentTextRows = contentWidth / Math.abs(colWidth);


            int textLen = text.length();
            // check how much text separates per column
            int colContentLen = Math.round(textLen * Math.abs(colWidth) / contentWidth);
            if (textLen <= colContentLen) {
                contents.beginText();
                contents.newLineAtOffset(textx + 2, texty - rowNum * 6);
                contents.showText(text);
                contents.endText();
            } else {
                colContentLen -= 1;
                // break lines
                for (int i = 0; i < cellRow; i++) {
                    // cellRow - 1 , avoid blank line
                    if (i < (cellRow - 1)) {
                        contents.beginText();
                        // vertical align
                        if ((int) contentTextRows < (cellRow / 2f)) {
                            // Text needing fewer than half the available lines is lowered by 5
                            // points per unit of rowNum to sit nearer the middle.
                            contents.newLineAtOffset(textx + 1, texty - rowNum * 5 - 13 * i);
                        } else {
                            contents.newLineAtOffset(textx + 1, texty - 13 * i);
                        }
                        // write cell content
                        if (colContentLen * i >= textLen) {
                            contents.showText(text.substring(textLen));
                        } else if ((colContentLen * (i + 1)) >= textLen) {
                            contents.showText(text.substring((colContentLen * (i)), textLen));
                        } else {
                            contents.showText(text.substring((colContentLen * (i)), (i + 1) * colContentLen));
                        }
                        contents.endText();
                        // last row
                    } else {
                        contents.beginText();
                        contents.newLineAtOffset(textx, texty - 13 * i);
                        if (colContentLen * (i) < textLen) {
                            contents.showText(text.substring((colContentLen * (i))));
                        }
                        contents.endText();
                    }

                }
            }
        } catch (Exception e) {
            try {
                contents.endText();
            } catch (IOException | IllegalStateException e1) {
                e1.printStackTrace();
            }
            log.error("write pdf file failed,txt---{}", text);
        }
    }

    /**
     * Display text for an interval code: "15M" or "M15" shows as "15 Min", or "30 Min" for wired
     * traffic and wired TopN reports; codes not listed are returned unchanged.
     */
    private String generateTimeInterval(String timeIntervalTemp, String type) {
        if ("15M".equals(timeIntervalTemp) || "M15".equals(timeIntervalTemp)) {
            timeIntervalTemp = "15 Min";
            if ("wiredTraffic".equalsIgnoreCase(type) || "wiredTopN".equalsIgnoreCase(type)) {
                timeIntervalTemp = "30 Min";
            }
        }
        if ("REAL".equals(timeIntervalTemp)) {
            timeIntervalTemp = "Minimum interval configured";
        }
        if ("2H".equals(timeIntervalTemp) || "TwoH".equals(timeIntervalTemp)) {
            timeIntervalTemp = "2 Hour";
        }
        if ("8H".equals(timeIntervalTemp) || "EightH".equals(timeIntervalTemp)) {
            timeIntervalTemp = "8 Hour";
        }
        if ("OneD".equals(timeIntervalTemp)) {
            timeIntervalTemp = "1 Day";
        }
        return timeIntervalTemp;
    }

    /**
     * Draws the cover page and closes its stream: a background image, the logo and label at the
     * top right, the user and date near the bottom, and the title in white at size 20, centred by
     * estimating 5 points per character, so a 20-character title starts at pageWidth / 2 - 100. An
     * empty creator is shown as "test".
     */
    public void createReportPic(PDDocument doc, PDPageContentStream contentStream, PDImageXObject titlePdImageXObject, String creator,
            String title, PDFont font, String timeZone) throws Exception {
        ClassPathResource reportPic = null;
        PDImageXObject pdImageXObject = null;
        if (Utils.isEmpty(creator)) {
            creator = "test";
        }

        // The title text picks the background: for the inventory title it is drawn at natural
        // size, otherwise at 0.71 scale.
        if ("Device Inventory Reports".equalsIgnoreCase(title)) {
            reportPic = new ClassPathResource("reportPic/background1.png");
            pdImageXObject = PDImageXObject.createFromByteArray(doc, FileCopyUtils.copyToByteArray(reportPic.getInputStream()), null);
            addSomePic(doc, contentStream, pdImageXObject, pageWidth, 0, 0, "orientation");
        } else {
            reportPic = new ClassPathResource("reportPic/background.png");
            pdImageXObject = PDImageXObject.createFromByteArray(doc, FileCopyUtils.copyToByteArray(reportPic.getInputStream()), null);
            addSomePic(doc, contentStream, pdImageXObject, pageWidth, 0, 0, null);
        }
        addSomePic(doc, contentStream, titlePdImageXObject, pageWidth, pageWidth - 8 * pageMargin, pageHeight - 1.5f * pageMargin,
                "footer");

        addText(doc, contentStream, "D-View 8", pageWidth - 3 * pageMargin, pageHeight - pageMargin * 1.4f, 12, new Color(86, 86, 86),
                font, false);
        String author = "User :  " + creator;

        // The cover date is a full timestamp in the report time zone.
        String date = "Date/Time :  " + convertDate2String(new java.util.Date(), timeZone);

        addText(doc, contentStream, author, pageWidth / 2 - 2 * pageMargin, pageMargin + 15, 11, new Color(103, 111, 121, 1), font,
                false);

        addText(doc, contentStream, date, pageWidth / 2 - 4 * pageMargin, pageMargin, 11, new Color(103, 111, 121, 1), font, false);

        int length = title.length();
        addText(doc, contentStream, title, pageWidth / 2 - 5 * length, pageHeight / 2 - pageMargin / 2, 20, Color.white, font, false);
        contentStream.close();
    }

    public float addText(PDDocument doc, PDPageContentStream contents, String text, float texx, float texty, int fontSize, Color color,
            PDFont font, boolean isTitle) throws Exception {
        if (text.contains("\n")) {
            text = text.replaceAll("\n", "");
        }
        if (text.contains("\t")) {
            text = text.replaceAll("\t", "");
        }
        float realWidth = pageWidth - 2 * pageMargin;
        contents.setFont(font, fontSize);
        // set colour
        contents.setNonStrokingColor(color);
        contents.beginText();
        contents.newLineAtOffset(texx, texty);
        // component text
        int rate = computeRate(realWidth, text, 0, font, isTitle);
        if (rate == 1) {
            // write table text
            contents.showText(text);
            contents.endText();
        } else {
            int filterIndex = contentOneRowText(text, realWidth, font, true) - 1;
            // write table text
            contents.showText(text.substring(0, filterIndex));
            contents.endText();

            contents.beginText();
            texty -= pageMargin / 2;
            contents.newLineAtOffset(texx, texty);
            contents.showText(text.substring(filterIndex));
            contents.endText();
        }

        return texty - (pageMargin / 2);
    }

    /**
     * Draws an image with its lower-left corner at (x, y), taking pixel size as points: mode null
     * scales by 0.71, "line" stretches it to pageWidth by 1 point, "orientation" keeps the natural
     * size, and any other mode, such as "footer", scales by 0.15. The pageWidth parameter hides
     * the field here.
     */
    public void addSomePic(PDDocument doc, PDPageContentStream contentStream, PDImageXObject pdImageXObject, float pageWidth, float x,
            float y, String footer) throws IOException {
        // draw logo and set start point diff from draw x and y, offset image size

        float width = pdImageXObject.getWidth();
        float height = pdImageXObject.getHeight();
        if (footer == null) {
            contentStream.drawImage(pdImageXObject, x, y, width * 0.71f, height * 0.71f);
        } else if ("line".equals(footer)) {
            contentStream.drawImage(pdImageXObject, x, y, pageWidth, 1);
        } else if ("orientation".equals(footer)) {
            contentStream.drawImage(pdImageXObject, x, y, width, height);
        } else {
            contentStream.drawImage(pdImageXObject, x, y, width * 0.15f, height * 0.15f);
        }
    }

    // CHECKSTYLE:ON
    private float[] getColLength(String type, String contentKey) {
        // Column widths as fractions of tableWid, which is recomputed from the current pageWidth.
        // Each type's fractions add up to 1, and a type not listed gives null. Health tables have
        // two halves, or 30/50/20 columns for fan, temperature and memory. Example on portrait A4:
        // syslog gets 83.29, 83.29 and 388.70 points.
        float[] colWidths = null;
        tableWid = pageWidth - 2 * pageMargin;
        if ("deviceHealth".equalsIgnoreCase(type)) {
            float width = tableWid * 0.5f;
            colWidths = new float[] { width, width };
            if ("fan".equalsIgnoreCase(contentKey) || "temperature".equalsIgnoreCase(contentKey)
                    || "memory".equalsIgnoreCase(contentKey)) {
                float width1 = tableWid * 0.3f;
                float width2 = tableWid * 0.5f;
                float width3 = tableWid * 0.2f;
                colWidths = new float[] { width1, width2, width3 };
            }
        }
        if ("trap".equalsIgnoreCase(type)) {
            float width = tableWid * 0.13f;
            float width2 = tableWid * 0.1f;
            float width3 = tableWid * 0.15f;
            float widthSpecial = tableWid * 0.31f;
            colWidths = new float[] { width, width2, width3, widthSpecial, widthSpecial };
        }

        if ("wirelessClient".equalsIgnoreCase(type) || "wirelessTraffic".equalsIgnoreCase(type) || "wiredTraffic".equalsIgnoreCase(type)) {
            float width = tableWid * 0.34f;
            float width1 = tableWid * 0.33f;
            colWidths = new float[] { width, width1, width1 };
        }

        if ("syslog".equalsIgnoreCase(type)) {
            float width = tableWid * 0.15f;
            float width1 = tableWid * 0.15f;
            float width2 = tableWid * 0.7f;
            colWidths = new float[] { width, width1, width2 };
        }

        if ("deviceTopN".equalsIgnoreCase(type)) {
            float width = tableWid * 0.1f;
            float width2 = tableWid * 0.25f;
            float width3 = tableWid * 0.2f;
            float widthSpecial = tableWid * 0.45f;
            colWidths = new float[] { width, width2, widthSpecial, width3 };
        }
        if ("wiredTopN".equalsIgnoreCase(type)) {
            float width = tableWid * 0.09f;
            float width2 = tableWid * 0.25f;
            float width3 = tableWid * 0.2f;
            float width4 = tableWid * 0.32f;
            float widthSpecial = tableWid * 0.14f;

            colWidths = new float[] { width, width2, width3, width4, widthSpecial };
        }

        if ("deviceInventory".equalsIgnoreCase(type)) {
            float width = tableWid * 0.07f;
            float width1 = tableWid * 0.08f;
            colWidths = new float[] { width, width, width1, width1, width, width, width, width, width, width, width, width, width, width };
        }

        if ("reportGeneralInfo".equalsIgnoreCase(type)) {
            float width = tableWid * 0.2f;
            float width2 = tableWid * 0.28f;
            float width3 = tableWid * 0.16f;
            colWidths = new float[] { width3, width2, width3, width, width };
        }

        if ("nodata".equalsIgnoreCase(type)) {
            colWidths = new float[] { tableWid };
        }
        return colWidths;
    }

    // CHECKSTYLE:OFF
    public <T> void createExcelPoi(List<T> datas, String base64, String titleContent, HttpServletResponse response) throws Exception {
        // Generic XLS export to the response, which must be non-null. Row 0 holds titleContent
        // merged across one column per attribute of the first element, row 1 the attribute names,
        // and rows from 2 the values as text, with null values left blank. An optional data-URL
        // image is re-encoded as PNG and anchored over a fixed cell range: columns 1 to 17 and
        // rows 13 to 40 for ApplicationPdfOutDto, columns 1 to 10 and rows 13 to 48 otherwise.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        String xlsFilePath = filePath + "report" + dateFormat.format(new Date()) + ".xls";
        String utf = "UTF-8";
        response.reset();
        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding(utf);
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();

        // Empty data gives a sheet with one "No Data" cell and the report-based download name.
        if (Utils.isEmpty(datas)) {
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(xlsFilePath, utf));
            HSSFRow row = sheet.createRow(0);
            HSSFCell cell = row.createCell(0);
            cell.setCellValue("No Data");
            workbook.write(response.getOutputStream());
            workbook.close();
            return;
        }
        HSSFRow row = sheet.createRow(1);

        Object o = datas.get(0);
        String objName = o.getClass().getSimpleName();
        xlsFilePath = filePath + objName + dateFormat.format(new Date()) + ".xls";
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(xlsFilePath, utf));

        // Merge width and headings come from the first element; each row is reflected on its own.
        int length = ObjectTransferUtils.generateObjAttr(o).length;
        // create title
        if (titleContent != null) {
            HSSFRow rowTitle = sheet.createRow(0);
            HSSFCell cellTitle = rowTitle.createCell(0);
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, length - 1));
            cellTitle.setCellValue(titleContent);
        }

        String[] title = ObjectTransferUtils.generateObjAttr(o);
        for (int i = 0; i < title.length; i++) {
            HSSFCell cell = row.createCell(i);
            cell.setCellValue(title[i]);
        }


        for (int i = 0; i < datas.size(); i++) {
            Object obj = datas.get(i);
            String[] titl = ObjectTransferUtils.generateObjAttr(obj);
            Object[] value = new Object[titl.length];
            for (int t = 0; t < titl.length; t++) {
                value[t] = ObjectTransferUtils.generateAttrValue(titl[t], obj);
            }

            HSSFRow nextrow = sheet.createRow(i + 2);
            for (int j = 0; j < value.length; j++) {
                HSSFCell cell2 = nextrow.createCell(j);
                if (value[j] != null) {
                    cell2.setCellValue(value[j].toString());
                }
            }
        }
        BufferedImage bufferImg = null;
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();

        if (base64 != null && !"".equals(base64)) {

            byte[] base64Array = Base64.decodeBase64(base64.split("base64,")[1]);
            if (base64Array == null) {
                return;
            }

            // ImageIO decodes the image and writes it back as PNG to match the PNG picture type
            // used when adding it to the workbook.
            bufferImg = ImageIO.read(new ByteArrayInputStream(base64Array));
            ImageIO.write(bufferImg, "png", byteArrayOut);

            HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
            HSSFClientAnchor anchor = null;
            if ("ApplicationPdfOutDto".equals(objName)) {
                anchor = new HSSFClientAnchor(0, 0, 255, 255, (short) 1, 13, (short) 17, 40);
            } else {
                anchor = new HSSFClientAnchor(0, 0, 255, 255, (short) 1, 13, (short) 10, 48);
            }
            patriarch.createPicture(anchor, workbook
                    .addPicture(byteArrayOut.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG));

        }
        // The workbook is written and the response stream closed only after the image is placed.
        OutputStream ouputStream = response.getOutputStream();
        workbook.write(ouputStream);
        ouputStream.close();
        workbook.close();
    }

    // CHECKSTYLE:ON
    public <T> void createCsv(List<T> datas, String titleContent, HttpServletResponse response) throws Exception {
        // Generic CSV export to the response. The format's single header is titleContent, which
        // CSVPrinter prints when it is created, so the file starts with the title, then the
        // attribute names of the first element, then one record per element with "N/A" for null or
        // empty values. The file name carries a yyyy-MM-dd HH:mm:ss timestamp, whose space and
        // colons URLEncoder turns into "+" and "%3A".
        CSVFormat csvFormat = CSVFormat.DEFAULT.withHeader(titleContent);
        String csvFilePath = filePath + convertDate2String(new java.util.Date(), null) + ".csv";
        response.reset();
        response.setContentType("text/csv");
        response.setCharacterEncoding(utf);

        OutputStream out = response.getOutputStream();
        OutputStreamWriter ouputStream = new OutputStreamWriter(out, utf);

        // These three bytes go straight to the raw stream, ahead of anything the writer buffers,
        // so they are the first bytes of the file.
        byte[] uft8bom = new byte[] {-17, -69, -65};
        out.write(uft8bom);

        CSVPrinter printer = new CSVPrinter(ouputStream, csvFormat);
        // No data: a single "No data!" record follows the title line.
        if (Utils.isEmpty(datas)) {
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(csvFilePath, utf));
            printer.printRecord("No data!");
            printer.flush();
            printer.close();
            out.close();
            return;
        }
        Object o = datas.get(0);
        String objName = o.getClass().getSimpleName();
        csvFilePath = filePath + objName + convertDate2String(new java.util.Date(), null) + ".csv";
        response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(csvFilePath, utf));
        Object[] title = ObjectTransferUtils.generateObjAttr(o);
        printer.printRecord(title);
        for (int i = 0; i < datas.size(); i++) {
            Object obj = datas.get(i);
            String[] titl = ObjectTransferUtils.generateObjAttr(obj);
            Object[] value = new Object[titl.length];
            for (int t = 0; t < titl.length; t++) {
                // A null attribute name leaves its cell null, which CSVPrinter writes as an empty
                // field.
                if (titl[t] != null) {
                    value[t] = ObjectTransferUtils.generateAttrValue(titl[t], obj);
                    if (value[t] == null || value[t].toString().isEmpty()) {
                        value[t] = "N/A";
                    }
                }
            }
            printer.printRecord(value);
        }

        printer.flush();
        printer.close();
        out.close();
    }


    /**
     * null stays null; otherwise Utils.convertTimeByTimeZone applies the integer offset from
     * getSystemTimeZoneInterval.
     */
    public java.util.Date convertDate(java.util.Date date, String timeZone) {

        if (date == null) {
            return null;
        }

        return Utils.convertTimeByTimeZone(date, getSystemTimeZoneInterval(timeZone));
    }

    /**
     * Full timestamp, yyyy-MM-dd HH:mm:ss, after the time zone shift; a null date gives "".
     */
    public String convertDate2String(java.util.Date date, String timeZone) {
        if (date == null) {
            return "";
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = convertDate(date, timeZone);

        return format.format(date);
    }

    /**
     * Integer offset parsed from a time zone string. A given string contributes its characters 3
     * to 5, so text with "+08" there gives 8 and "-05" gives -5. Without one, the first
     * organization's zone is used: characters 4 to 6 when it is longer than 8 characters, else 0,
     * and 0 too when no organization exists. Non-numeric characters at those positions throw
     * NumberFormatException.
     */
    public int getSystemTimeZoneInterval(String timeZone) {
        int timeZoneInterval = 0;
        if (Utils.isEmpty(timeZone)) {
            List<Organization> list = organizationDBService.queryAll();
            if (Utils.isEmpty(list)) {
                return timeZoneInterval;
            }
            String timeZone1 = list.get(0).getTimeZone();
            if (timeZone1.length() > 8) {
                timeZoneInterval = Integer.parseInt(timeZone1.substring(4, 7));
            }
        } else {
            timeZone = timeZone.substring(3, 6);
            timeZoneInterval = Integer.parseInt(timeZone);
        }
        return timeZoneInterval;
    }

    /**
     * Report XLS export to the response, which must be non-null. It builds a streaming workbook
     * with one sheet named after the report type (wired TopN renamed), a title in row 0 and then,
     * entry by entry and section by section, a subtitle, a device heading, an optional chart
     * anchored over about 23 rows and a table. rowCycle is the next free row, and rows are created
     * at increasing indexes, which the streaming workbook needs because rows already flushed to
     * disk cannot be revisited.
     */
    public void downloadReporXls(Map<String, List<ReportDownloadInDto>> deviceId2ReportImages,
            Map<String, String> deviceId2reportTitleInfo, Report report, String showType, String timeZone, List<String> contents,
            HttpServletResponse response) throws Exception {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        String xlsFilePath = filePath + "report" + dateFormat.format(new Date()) + ".xls";
        String utf = "UTF-8";
        response.reset();
        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding(utf);
        SXSSFWorkbook workbook = new SXSSFWorkbook();

        String type = report.getType();
        String sheetName = type;
        if ("wiredTopN".equalsIgnoreCase(type)) {
            sheetName = "wiredThroughputTopN";
        }
        SXSSFSheet sheet = workbook.createSheet(sheetName);
        JSONArray reportDatas = report.getReportDatas();
        // Empty data: a single "No Data" cell and a download name that includes the filePath
        // prefix.
        if (Utils.isEmpty(reportDatas)) {
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(xlsFilePath, utf));
            SXSSFRow row = sheet.createRow(0);
            SXSSFCell cell = row.createCell(0);
            cell.setCellValue("No Data");
            workbook.write(response.getOutputStream());
            workbook.close();
            return;
        }

        xlsFilePath = type + dateFormat.format(new Date()) + ".xls";
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(xlsFilePath, utf));

        int jsonSize = reportDatas.size();

        JSONObject jsonObject = null;
        List<ReportDownloadInDto> reportDownloadInDtoList = new ArrayList<>();
        String baseStr = null;
        String title = Utils.generateReportTitle(type);
        if (!Utils.isEmpty(title)) {
            // The report title is merged over the first three columns of row 0.
            createXlsTitle(0, sheet, title, 3);
        }
        // title of content source
        String reportSubtitle = null;
        int rowCycle = 0;
        String[] value = null;

        if ("deviceInventory".equalsIgnoreCase(type)) {
            writeDeviceInventoryXls(reportDatas, showType, timeZone, deviceId2ReportImages, type, sheet, workbook);
        } else {
            for (int i = 0; i < jsonSize; i++) {
                jsonObject = reportDatas.getJSONObject(i);
                // if device list no data
                if (!jsonObject.containsKey("devices")) {
                    // Unlike the PDF path, entries carrying "devices" are skipped for every type.
                    String deviceId = jsonObject.getString("deviceId");

                    String deviceIp = jsonObject.getString("deviceIP") == null ? "N/A" : jsonObject.getString("deviceIP");
                    String systemName = jsonObject.getString("systemName") == null ? "N/A" : jsonObject.getString("systemName");
                    String ipSysName = deviceIp + "/" + systemName;

                    String contentKey = jsonObject.getString("contentKey");

                    if ("wiredTraffic".equalsIgnoreCase(type)) {
                        String ifIdex = String.valueOf(jsonObject.getInteger("ifIndex"));
                        deviceId = deviceId + "_" + ifIdex;
                        String indexName = jsonObject.getString("ifname") == null ? "N/A" : jsonObject.getString("ifname");
                        ipSysName = deviceIp + ":" + indexName;

                    }

                    if (Utils.isEmpty(deviceId)) {
                        if (!Utils.isEmpty(contentKey)) {
                            reportDownloadInDtoList = deviceId2ReportImages.get(contentKey);
                        }
                    } else {
                        // get image of device
                        reportDownloadInDtoList = deviceId2ReportImages.get(deviceId);
                    }

                    JSONArray jsonArray = new JSONArray();
                    // TopN, wireless client, trap and syslog entries are a single section; others
                    // split "content" as the PDF export does, with one empty object when content
                    // is missing.
                    if (("deviceTopN".equalsIgnoreCase(type)) || ("wiredTopN".equalsIgnoreCase(type))
                            || "wirelessClient".equalsIgnoreCase(type) || "trap".equalsIgnoreCase(type)
                            || "syslog".equalsIgnoreCase(type)) {
                        jsonArray.add(jsonObject);
                    } else {

                        if (jsonObject.get("content") != null
                                && "ArrayList".equalsIgnoreCase(jsonObject.get("content").getClass().getSimpleName())) {
                            List<Map<String, Object>> reportObj = (List<Map<String, Object>>) jsonObject.get("content");
                            if (reportObj != null) {
                                jsonArray.addAll(reportObj);
                            } else {
                                jsonArray.add(jsonObject);
                            }
                        } else {
                            if (((JSONArray) jsonObject.get("content")) != null) {
                                jsonArray.addAll((JSONArray) jsonObject.get("content"));
                            } else {
                                JSONArray array = new JSONArray();
                                array.add(new JSONObject());
                                jsonArray.addAll(array);
                            }
                        }
                    }

                    int dataSize = jsonArray.size();
                    for (int k = 0; k < dataSize; k++) {
                        reportSubtitle = deviceId2reportTitleInfo.get(deviceId);
                        Object object = jsonArray.get(k);
                        JSONObject json = (JSONObject) JSON.toJSON(object);

                        String contentKeyTemp = json.getString("contentKey");
                        if (!Utils.isEmpty(contentKeyTemp)) {
                            contentKey = contentKeyTemp;

                        }
                        // Trap, syslog and wireless client sections use the report type as their
                        // key so titles and values resolve.
                        contentKey = handleContentKey(contentKey, type);

                        if (("wiredTopN".equalsIgnoreCase(type)) || ("deviceTopN".equalsIgnoreCase(type))) {
                            reportSubtitle = generateReportSubTitle(contentKey);
                        }

                        // Trace for a non-TopN section with a chart, starting from rowCycle 0:
                        // subtitle row 1, device heading row 2, chart anchored from row 3 to row
                        // 25, rowCycle 26, table header row 27 and data rows from 28; the next
                        // section's subtitle follows the last data row.
                        rowCycle++;

                        if (!Utils.isEmpty(reportDownloadInDtoList)) {
                            createXlsTitle(rowCycle, sheet, reportSubtitle, 6);
                        } else {
                            createXlsTitle(rowCycle, sheet, reportSubtitle, 6);
                        }

                        if (!("deviceTopN".equalsIgnoreCase(type)) && !("wiredTopN".equalsIgnoreCase(type))) {
                            // write device title
                            rowCycle++;
                            String subTitle = getIpSystemName(ipSysName, contentKey);
                            createXlsTitle(rowCycle, sheet, subTitle, 4);
                        }
                        // write image data
                        if (("all".equalsIgnoreCase(showType) || "chart".equalsIgnoreCase(showType)) && !Utils.isEmpty(
                                reportDownloadInDtoList)) {
                            String contentKeyTmp = null;
                            for (ReportDownloadInDto reportDownloadInDto : reportDownloadInDtoList) {
                                contentKeyTmp = reportDownloadInDto.getContentKey();
                                if (!Utils.isEmpty(contentKeyTmp) && (!Utils.isEmpty(contentKey) && contentKey.equalsIgnoreCase(
                                        contentKeyTmp))) {
                                    baseStr = reportDownloadInDto.getImage();
                                    // The image is a data URL, and only the part after "base64,"
                                    // is decoded.
                                    byte[] picImage = Base64.decodeBase64(baseStr.split("base64,")[1]);
                                    drawXlsPic(type, rowCycle, 0, picImage, sheet, workbook);
                                    // The first matching image is drawn and the cursor moves past
                                    // its rows so the table starts below it.
                                    rowCycle += 24;
                                    break;
                                }
                            }
                        }
                        // write table title data
                        if ("all".equalsIgnoreCase(showType) || "table".equalsIgnoreCase(showType)) {
                            JSONArray array = new JSONArray();
                            if (json.get("data") != null
                                    && "ArrayList".equalsIgnoreCase(json.get("data").getClass().getSimpleName())) {
                                List<Map<String, Object>> reportObj = (List<Map<String, Object>>) json.get("data");
                                if (reportObj != null) {
                                    array.addAll(reportObj);
                                } else {
                                    array.add(json);
                                }
                            } else {
                                array = (JSONArray) json.get("data");
                            }

                            // Sections without rows are skipped after their headings, so no table
                            // header is written for them.
                            if (array == null || array.size() == 0) {
                                continue;
                            }
                            String[] tableTitle = generateTableTitle(contentKey);

                            if (("wiredTopN".equalsIgnoreCase(type)) || ("deviceTopN".equalsIgnoreCase(type))) {
                                tableTitle = generateTableTitle(type);
                            }
                            // table title
                            rowCycle++;

                            SXSSFRow row = sheet.createRow(rowCycle);
                            if (tableTitle != null) {
                                for (int j = 0; j < tableTitle.length; j++) {
                                    SXSSFCell cell = row.createCell(j);
                                    cell.setCellValue(tableTitle[j]);
                                }
                                // table content
                                for (int t = 0; t < array.size(); t++) {
                                    object = array.get(t);
                                    value = generateTableValue(t, type, object, tableTitle, contentKey, timeZone);
                                    // The final row is left out when its last cell is null; other
                                    // rows are written with blank cells for null values.
                                    if (value == null || (value[value.length - 1] == null && t == array.size() - 1)) {
                                        continue;
                                    }
                                    SXSSFRow nextrow = sheet.createRow(rowCycle + t + 1);
                                    for (int m = 0; m < value.length; m++) {
                                        SXSSFCell cell2 = nextrow.createCell(m);
                                        if (value[m] != null) {
                                            cell2.setCellValue(value[m]);
                                        }
                                    }
                                }
                                rowCycle += array.size();
                            }
                        }
                    }
                }
            }
        }
        OutputStream ouputStream = response.getOutputStream();
        workbook.write(ouputStream);
        ouputStream.close();
        workbook.close();
    }

    /**
     * Overrides the key with the report type for trap, syslog and wireless client; other types
     * keep the section's key.
     */
    private String handleContentKey(String contentKey, String type) {
        if ("trap".equalsIgnoreCase(type)) {
            contentKey = "trap";
        }
        if ("syslog".equalsIgnoreCase(type)) {
            contentKey = "syslog";
        }
        if ("wirelessClient".equalsIgnoreCase(type)) {
            contentKey = "wirelessClient";
        }
        return contentKey;
    }

    /**
     * Inventory sheet. With charts, the "deviceType" and "modelName" images, which must both be in
     * the map, are anchored at rows 1 to 30 and 32 to 61, and the table header goes to row 63 with
     * data from row 64; without charts the header is row 1. Cells come from generateTableValue's
     * inventory branch.
     */
    private void writeDeviceInventoryXls(JSONArray reportDatas, String showType, String timeZone,
            Map<String, List<ReportDownloadInDto>> deviceId2ReportImages, String type, SXSSFSheet sheet, SXSSFWorkbook workbook)
            throws Exception {
        int rowCycle = 0;

        List<ReportDownloadInDto> reportDownloadInDtoList = Lists.newArrayList();
        if (("all".equalsIgnoreCase(showType) || "chart".equalsIgnoreCase(showType))) {
            for (int m = 0; m < 2; m++) {
                if (m == 0) {
                    reportDownloadInDtoList = deviceId2ReportImages.get("deviceType");
                } else {
                    reportDownloadInDtoList = deviceId2ReportImages.get("modelName");
                }
                String baseStr = reportDownloadInDtoList.get(0).getImage();
                byte[] picPath = Base64.decodeBase64(baseStr.split("base64,")[1]);
                if (m == 0) {
                    drawXlsPic(type, rowCycle, 0, picPath, sheet, workbook);
                } else {
                    drawXlsPic(type, rowCycle, 0, picPath, sheet, workbook);
                }
                rowCycle += 31;
            }
        }

        if (("all".equalsIgnoreCase(showType) || "table".equalsIgnoreCase(showType))) {
            String[] reportTile = { "Site/Network", "Device IP", "MAC", "System Name", "Device Category", "Model Name",
                    "Serial Number", "Firmware Version", "Hardware Version", "Purchase Date", "Keeper",
                    "Warrantly Expiration", "Service Vendor", "Service Contact" };

            rowCycle++;
            SXSSFRow row = sheet.createRow(rowCycle);
            for (int j = 0; j < reportTile.length; j++) {
                SXSSFCell cell = row.createCell(j);
                cell.setCellValue(reportTile[j]);
            }
            for (int t = 0; t < reportDatas.size(); t++) {
                Object object = reportDatas.get(t);
                String[] value = generateTableValue(t, type, object, reportTile, type, timeZone);
                if (value == null) {
                    continue;
                }

                SXSSFRow nextrow = sheet.createRow(rowCycle + t + 1);
                for (int m = 0; m < value.length; m++) {
                    SXSSFCell cell2 = nextrow.createCell(m);
                    if (value[m] != null) {
                        cell2.setCellValue(value[m]);
                    }
                }

            }
        }
    }

    /**
     * Anchors a PNG copy of the image to the sheet: non-inventory charts span 15 columns from row
     * rowCycle + 1 to rowCycle + 23, inventory charts 10 columns down to rowCycle + 30. A null
     * image is ignored; the bytes are decoded with ImageIO and re-encoded as PNG to match the PNG
     * picture type used when adding them.
     */
    private void drawXlsPic(String type, int rowCycle, int col, byte[] picImage, SXSSFSheet sheet, SXSSFWorkbook workbook)
            throws IOException {
        if (picImage == null) {
            return;
        }
        BufferedImage bufferImg = null;
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        bufferImg = ImageIO.read(new ByteArrayInputStream(picImage));
        ImageIO.write(bufferImg, "png", byteArrayOut);

        SXSSFDrawing patriarch = sheet.createDrawingPatriarch();
        XSSFClientAnchor anchor = null;
        if (!"deviceInventory".equalsIgnoreCase(type)) {
            anchor = new XSSFClientAnchor(0, 0, 255, 255, (short) col, 1 + rowCycle, (short) (15 + col), 23 + rowCycle);
        } else {
            anchor = new XSSFClientAnchor(0, 0, 255, 255, (short) col, 1 + rowCycle, (short) (10 + col), 30 + rowCycle);
        }
        patriarch.createPicture(anchor, workbook
                .addPicture(byteArrayOut.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG));
    }

    /**
     * Writes title into column 0 of a new row and merges columns 0 to length - 1 of that row;
     * callers pass 3, 4 or 6 columns.
     */
    private void createXlsTitle(int rowNum, SXSSFSheet sheet, String title, int length) {
        SXSSFRow rowTitle = sheet.createRow(rowNum);
        SXSSFCell cellTitle = rowTitle.createCell(0);
        sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, length - 1));
        cellTitle.setCellValue(title);
    }

}
