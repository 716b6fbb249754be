/*
 * Builds HTML strings for outgoing emails, plus one standalone HTML page that carries a login
 * link. Small fragment builders (links, codes, tip lines, a hyperlink block) produce markup that
 * callers pass as the content or copywriting argument of one of two email wrappers:
 * getEmailContent for the first layout, and getEmailContent1 for the second. Values such as names,
 * image sources, URLs and codes go through escapeHtml, while tips, content and copywriting are
 * appended unescaped, so any markup in them is rendered. All methods are static and build a fresh
 * buffer per call, so no state is shared between calls. In the second layout, the link and code
 * fragments leave one div open, and the wrapper closes it after appending content.
 */
package com.drarano.dview8.webapi.utils;

import java.util.Calendar;

/**
 * @Description: Email content tool class
 */
public class EmailContentUtils {

    /**
     * Wraps the message in a centred outer div holding three tables: a header with a fixed inline
     * logo, a white card for the body, and a footer. Only addressee and logo are escaped. Content
     * and copywriting are inserted as HTML, which is what lets getUrlContent or getCodeContent
     * output be passed in as content. A null addressee or logo becomes the text "null", because
     * escapeHtml returns null and StringBuffer.append writes "null" for a null String.
     */
    public static String getEmailContent(String addressee, String logo, String content, String copywriting) {
        // The buffer is local to this call, so concurrent calls never touch the same instance.
        StringBuffer str = new StringBuffer();
        str.append("<div style='background:#f5f5f5; padding:0 20%;'>");
        str.append("<table cellpadding='0' cellspacing='0' width='100%' border='0' align='center' style='padding:30px 0 20px;'>");
        str.append("<tr>");
        str.append("<td>");
        // The header image is a fixed data URI, so it shows without the mail client fetching
        // anything remote.
        str.append("<img alt='logo' border='0' style='vertical-align: baseline;' src='data:image/svg+xml;base64,77u/PHN2ZyB2ZXJzaW9uPSIxLjEiIGlkPSJfMSIgeG1sbnM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvc3ZnIiB4bWxuczp4bGluaz0iaHR0cDovL3d3dy53My5vcmcvMTk5OS94bGluayIgeD0iMHB4IiB5PSIwcHgiDQoJIHdpZHRoPSIzMnB4IiBoZWlnaHQ9IjMycHgiIHZpZXdCb3g9IjAgMCAzMiAzMiIgZW5hYmxlLWJhY2tncm91bmQ9Im5ldyAwIDAgMzIgMzIiIHhtbDpzcGFjZT0icHJlc2VydmUiPg0KPGc+DQoJPGxpbmVhckdyYWRpZW50IGlkPSJTVkdJRF8xXyIgZ3JhZGllbnRVbml0cz0idXNlclNwYWNlT25Vc2UiIHgxPSIwLjI1IiB5MT0iMi45OTk1IiB4Mj0iNS43NSIgeTI9IjIuOTk5NSI+DQoJCTxzdG9wICBvZmZzZXQ9IjAuMzk0MSIgc3R5bGU9InN0b3AtY29sb3I6Izg2RDRENiIvPg0KCQk8c3RvcCAgb2Zmc2V0PSIxIiBzdHlsZT0ic3RvcC1jb2xvcjojQTBFRUJDIi8+DQoJPC9saW5lYXJHcmFkaWVudD4NCgk8cGF0aCBmaWxsLXJ1bGU9ImV2ZW5vZGQiIGNsaXAtcnVsZT0iZXZlbm9kZCIgZmlsbD0idXJsKCNTVkdJRF8xXykiIGQ9Ik0zLDUuNzVDMS40ODQsNS43NSwwLjI1LDQuNTE2LDAuMjUsM1MxLjQ4NCwwLjI1LDMsMC4yNQ0KCQljMS41MTYsMCwyLjc1LDEuMjMzLDIuNzUsMi43NVM0LjUxNyw1Ljc1LDMsNS43NXoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMywwLjVjMS4zNzgsMCwyLjUsMS4xMjIsMi41LDIuNVM0LjM3OSw1LjUsMyw1LjVDMS42MjIsNS41LDAuNSw0LjM3OCwwLjUsM1MxLjYyMiwwLjUsMywwLjUgTTMsMA0KCQlDMS4zNDMsMCwwLDEuMzQzLDAsM2MwLDEuNjU3LDEuMzQzLDMsMywzYzEuNjU2LDAsMy0xLjM0MywzLTNDNiwxLjM0Myw0LjY1NiwwLDMsMEwzLDB6Ii8+DQo8L2c+DQo8Zz4NCgk8bGluZWFyR3JhZGllbnQgaWQ9IlNWR0lEXzJfIiBncmFkaWVudFVuaXRzPSJ1c2VyU3BhY2VPblVzZSIgeDE9IjIwIiB5MT0iMzEuOTk2MSIgeDI9IjIwIiB5Mj0iMC4wMDQ0Ij4NCgkJPHN0b3AgIG9mZnNldD0iMC4zOTQxIiBzdHlsZT0ic3RvcC1jb2xvcjojNjZCQUZGIi8+DQoJCTxzdG9wICBvZmZzZXQ9IjEiIHN0eWxlPSJzdG9wLWNvbG9yOiMwMzg4RUYiLz4NCgk8L2xpbmVhckdyYWRpZW50Pg0KCTxwYXRoIGZpbGw9InVybCgjU1ZHSURfMl8pIiBkPSJNMTMuMDYzLDMxLjk5NmgxLjY4M2M1LjM5NSwwLDkuMjI3LTEuNDk4LDEyLjQzOC00LjQ5NWMzLjIwOS0yLjk5Nyw0LjgxMy02Ljk2NCw0LjgxMy0xMS45MDINCgkJYzAtMTAuMzk2LTUuNzgzLTE1LjU5NC0xNy4zNS0xNS41OTRsLTUuNjQzLDBjMCwwLTEsMC4wMzgtMSwxYzAsMC44NzcsMCwyLjM2MSwwLDNjMCwwLjkzNCwxLDEsMSwxaDYNCgkJYzcuNTk4LDAsMTEuOTk5LDMuNTE5LDExLjk5OSwxMWMwLDYuNTA2LTguNDczLDExLTEwLDExYy0xLjQ4LDAuMDU5LTMuMDIxLTAuMDU1LTMuMzUzLDAuNjU0DQoJCWMtMC41NTgsMS4xOTEtMS4xNDcsMy4xMTktMS4xNDcsMy43NjdDMTIuNTAxLDMxLjk5LDEzLjA2MywzMS45OTYsMTMuMDYzLDMxLjk5NnoiLz4NCjwvZz4NCjxnPg0KCTxsaW5lYXJHcmFkaWVudCBpZD0iU1ZHSURfM18iIGdyYWRpZW50VW5pdHM9InVzZXJTcGFjZU9uVXNlIiB4MT0iMS4yNjM3IiB5MT0iMjAiIHgyPSIyMi43NDkiIHkyPSIyMCI+DQoJCTxzdG9wICBvZmZzZXQ9IjAuMTYyNiIgc3R5bGU9InN0b3AtY29sb3I6I0EwRUVCQyIvPg0KCQk8c3RvcCAgb2Zmc2V0PSIxIiBzdHlsZT0ic3RvcC1jb2xvcjojNjNDRkVCIi8+DQoJPC9saW5lYXJHcmFkaWVudD4NCgk8cGF0aCBmaWxsPSJ1cmwoI1NWR0lEXzNfKSIgZD0iTTEuNTQ2LDMxLjc0NmMtMC4xNTgsMC0wLjI1Mi0wLjA2Ni0wLjI4My0wLjE5OGMxLjgzNS0xLjUyOCwyLjAwNi0xLjc3MywyLjYxMi0yLjY0NQ0KCQljMC4yMzctMC4zNCwwLjU0Mi0wLjc3OSwxLjA0OC0xLjQzOGMwLjE0NiwwLjIwNiwwLjMzNCwwLjI0NiwwLjQ1OCwwLjI0NmMwLjYyNCwwLDEuMjg0LTEuMDEsMS4yOS0xLjAyDQoJCWMwLjY0OC0wLjkzOCwzLjQ2NC01LjA5NywxMS44NTYtMTguMTczYzAuMTE2LTAuMTgxLDAuMjY3LTAuMjY5LDAuNDYxLTAuMjY5YzAuMTA0LDAsMC4yMjIsMC4wMjUsMC4zNSwwLjA3NQ0KCQljMC4xNjEsMC4wNjMsMC4zMDIsMC4wODYsMC40MzgsMC4xMDhjMC4zOTcsMC4wNjUsMC45NDIsMC4xNTUsMi42MjUsMS41NThjMC40MjEsMC40NjgsMC4zNzcsMC43ODUsMC4yOTEsMC44ODRsLTIuODA3LDQuMzE1DQoJCWMtMy42NSw1LjYyNS04LjE5MywxMi42MjUtMTAuNjE4LDE2LjE0M2MtMC4xMzEsMC4yMzMtMC41NSwwLjM5LTAuNjg1LDAuNDE3TDEuNTQ2LDMxLjc0NnoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMTguOTg4LDguNWMwLjA3MywwLDAuMTYsMC4wMiwwLjI1OSwwLjA1OGMwLjE4NiwwLjA3MiwwLjM0NywwLjA5OSwwLjQ4OCwwLjEyMg0KCQljMC4zNjcsMC4wNjEsMC44NjksMC4xNDMsMi40NzksMS40OGMwLjI5NCwwLjMzMywwLjI5OSwwLjUyNywwLjI5LDAuNTUxbC0wLjAyMywwLjAyN2wtMC4wMTksMC4wMjgNCgkJYy0wLjgyNSwxLjI2OC0xLjc3NCwyLjcyOS0yLjc4Niw0LjI4OGMtMy42NDksNS42MjMtOC4xOTEsMTIuNjIxLTEwLjYzOSwxNi4xNzdDOC45ODIsMzEuMzMsOC43MTQsMzEuNDU5LDguNTUzLDMxLjVsLTQuMjQ0LTAuMDAyDQoJCWwtMi41OTQtMC4wMDJjMS41OS0xLjMzNiwxLjc3OS0xLjYwNiwyLjM2NS0yLjQ1YzAuMjA2LTAuMjk1LDAuNDY4LTAuNjcyLDAuODczLTEuMjA3YzAuMTYzLDAuMTA0LDAuMzI4LDAuMTIzLDAuNDI4LDAuMTIzDQoJCWMwLjY4NSwwLDEuMzMtMC44ODUsMS40NzktMS4xMDRsMC4wMDEsMC4wMDFjMC42NjQtMC45NjQsMy40ODItNS4xMjUsMTEuODc3LTE4LjIwNUMxOC44MjUsOC41MTksMTguOTA5LDguNSwxOC45ODgsOC41IE0xOC45ODgsOA0KCQljLTAuMzgyLDAtMC41ODEsMC4yNDQtMC42NzEsMC4zODRDMTEuNDE3LDE5LjEzNiw3Ljc1NiwyNC42NzgsNi40NSwyNi41NzVjLTAuMDQ2LDAuMDg3LTAuNjQyLDAuODg3LTEuMDY4LDAuODg3DQoJCWMtMC4xNzMsMC0wLjMxOC0wLjEzMi0wLjM4Ny0wLjQ5NWMtMi4xNTcsMi43NTMtMS4yMjEsMi4xNzEtMy45OTIsNC40NzRjMCwwLjU0NCwwLjQ4LDAuNTU2LDAuNTM5LDAuNTU2YzAuMDAzLDAsMC4wMDQsMCwwLjAwNSwwDQoJCUMyLjg5NSwzMS45OTYsNi40NDEsMzIsOC42LDMyYzAuMDUxLDAsMC42NzQtMC4xNjUsMC44NzQtMC41MjVjMy4wOTMtNC40ODgsOS41NzgtMTQuNTU2LDEzLjQwNy0yMC40MzUNCgkJYzAuMDAyLTAuMDAzLDAuNDEyLTAuNDM0LTAuMzE5LTEuMjRjLTIuMjUyLTEuODc3LTIuNTM4LTEuNDc2LTMuMTMzLTEuNzA4QzE5LjI2LDguMDI2LDE5LjExNCw4LDE4Ljk4OCw4TDE4Ljk4OCw4eiIvPg0KPC9nPg0KPGc+DQoJPGxpbmVhckdyYWRpZW50IGlkPSJTVkdJRF80XyIgZ3JhZGllbnRVbml0cz0idXNlclNwYWNlT25Vc2UiIHgxPSI0LjQ2NzMiIHkxPSIzMS43NSIgeDI9IjQuNDY3MyIgeTI9IjguMjUxIj4NCgkJPHN0b3AgIG9mZnNldD0iMC4zOTQxIiBzdHlsZT0ic3RvcC1jb2xvcjojODZENEQ2Ii8+DQoJCTxzdG9wICBvZmZzZXQ9IjEiIHN0eWxlPSJzdG9wLWNvbG9yOiNBMEVFQkMiLz4NCgk8L2xpbmVhckdyYWRpZW50Pg0KCTxwYXRoIGZpbGw9InVybCgjU1ZHSURfNF8pIiBkPSJNMC41NywzMS43NDZjLTAuMDU2LDAtMC4xMzUtMC4wMTItMC4xOTgtMC4wNDVjLTAuMDYtMC4wMzEtMC4xMjctMC4wODktMC4xMjctMC4yNmwwLjAwMi00LjE0Ng0KCQlDMC4yNTIsMjIuMTM4LDAuMjU4LDE0LjI4NCwwLjI0NCw5YzAtMC40OTgsMC4yNTItMC43NSwwLjc1LTAuNzVoM2MwLjc1LDAsMC43NSwwLjU2NSwwLjc1LDAuNzV2MTguMDA1DQoJCWMwLDAuNjM3LDAuNDIsMC42ODYsMC41NDksMC42ODZjMC4xNDYsMCwwLjMxNS0wLjA1MSwwLjUwMy0wLjE1MWMwLjQ3OSwwLjkzNywyLjEzLDMuMTIsMi44OTMsNC4wMTENCgkJYy0wLjE3NiwwLjA4NS0wLjUyOSwwLjE3OS0wLjY3MiwwLjE5OUwwLjU3LDMxLjc0NnoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMS45OTYsOC41bDAuOTU4LDBoMS4wNDFjMC40MTcsMCwwLjUsMC4xOTEsMC41LDAuNXYxOC4wMDVjMCwwLjY5LDAuNDMxLDAuOTM2LDAuNzk5LDAuOTM2DQoJCWMwLjEyNiwwLDAuMjYtMC4wMjYsMC40MDEtMC4wNzljMC41NywxLjAwNiwxLjg3LDIuNzEsMi41NzUsMy41NzNjLTAuMTAzLDAuMDI4LTAuMjA0LDAuMDUzLTAuMjcyLDAuMDY0bC00LjUwNi0wLjAwMg0KCQlsLTIuOTI3LTAuMDAyYy0wLjAxNywwLTAuMDQtMC4wMDQtMC4wNTMtMC4wMDRjLTAuMDA2LDAtMC4wMSwwLjAwMS0wLjAxLDAuMDA0YzAsMC0wLjAwNi0wLjAxNi0wLjAwNi0wLjA1NWwwLjAwMi00LjE0Ng0KCQljMC4wMDQtNS4xNTcsMC4wMS0xMy4wMTItMC4wMDMtMTguMjk0YzAtMC40MTYsMC4yLTAuNSwwLjUtMC41TDEuOTk2LDguNSBNMS45OTYsOEMxLjY2OSw4LDEuMzM5LDgsMC45OTQsOGMtMC45OSwwLTEsMC44NC0xLDENCgkJYzAuMDE5LDcuMDk4LDAuMDAxLDE4LjgzNCwwLjAwMSwyMi40NGMwLDAuNTQyLDAuNTA1LDAuNTU1LDAuNTY5LDAuNTU1YzAuMDAzLDAsMC4wMDUsMCwwLjAwNiwwQzEuOTk2LDMxLjk5Niw1Ljc0NywzMiw4LjAzMSwzMg0KCQljMC4wNTQsMCwxLjIzMS0wLjIzOCwwLjkyNC0wLjUyNWMtMS4wODMtMS4yMzUtMy4wMzItMy45NTEtMy4wNDEtNC4zMDJjLTAuMjIsMC4xNTUtMC40NDcsMC4yNjktMC42MjEsMC4yNjkNCgkJYy0wLjE3OCwwLTAuMjk5LTAuMTE5LTAuMjk5LTAuNDM2YzAtMi4yMjEsMC0xLjY5MywwLTE4LjAwNWMwLTAuODYtMC42MjEtMS0xLTFDMy4yODUsOCwyLjY0OCw4LDEuOTk2LDhMMS45OTYsOHoiLz4NCjwvZz4NCjwvc3ZnPg0K'>");
        str.append("<span style='color:#666; font-size:32px;font-weight:500; padding:0 5px;'>D-View 8</span>");
        str.append("<span style='color:#666; font-weight:500;'>Network Management Solutions</span>");
        str.append("</td>");
        str.append("</tr>");
        str.append("</table>");
        str.append("<table cellpadding='0' cellspacing='0' width='100%' border='0' align='center' style='padding:25px; border-radius:5px; background:#fff; color:#666; font-weight:500;'>");
        str.append("<tr>");
        str.append("<td>");
        // The logo parameter fills the src of the main banner image in the body card. It sits
        // inside a single-quoted attribute, so escaping matters. For example, "a'b" becomes
        // "a&#39;b" and cannot end the attribute early.
        str.append("<img alt='main' border='0' style='width: 100%;border-radius: 5px;' src='");
        str.append(escapeHtml(logo));
        str.append("'>");
        str.append("</td>");
        str.append("</tr>");
        str.append("<tr>");
        str.append("<td style='padding-top:20px;'>");
        str.append("Dear <span style='color: #000'>");
        // Escaped, so a name such as "<b>x</b>" shows as literal text instead of bold markup.
        str.append(escapeHtml(addressee));
        str.append("</span>");
        str.append("</td>");
        str.append("</tr>");
        str.append("<tr>");
        // break-all lets long unbroken strings, such as a URL from getUrlContent, wrap inside the
        // card instead of widening it.
        str.append("<td style='padding-top:20px; word-break:break-all;'>");
        // Inserted raw, so it must already be valid HTML. Any text from outside that it contains
        // should have been escaped by the fragment builder that produced it.
        str.append(content);
        str.append("</td>");
        str.append("</tr>");
        str.append("<tr>");
        str.append("<td style='padding-top:20px; line-height:18px;'>");
        // Appended raw like content, so a null here also becomes the text "null".
        str.append(copywriting);
        str.append("</td>");
        str.append("</tr>");
        str.append("<tr>");
        str.append("<td style='padding-top:20px;'>");
        str.append("D-View 8 Team");
        str.append("</td>");
        str.append("</tr>");
        str.append("</table>");
        str.append("<table cellpadding='0' cellspacing='0' width='100%' border='0' align='center' style='padding-top:20px; padding-bottom:20px; color:rgba(0,0,0,.45); font-size:14px;'>");
        str.append("<tr>");
        str.append("<td align='center'>");
        // The footer text is a fixed literal here, whereas getEmailContent1 reads the year from
        // the calendar on every call.
        str.append("© 2021 D-Link Corporation");
        str.append("</td>");
        str.append("</tr>");
        str.append("</table>");
        str.append("</div>");
        return str.toString();
    }

    /**
     * Returns the tips text followed by a space and an anchor whose href and visible text are both
     * the escaped URL. Tips are not escaped and may carry markup. In a URL query such as
     * "?a=1&b=2", the href becomes "?a=1&amp;b=2"; HTML parsing turns &amp; in an attribute back
     * into &, so the link target is unchanged. The visible text shows the original "&".
     */
    public static String getUrlContent(String tips, String url) {
        StringBuffer str = new StringBuffer();
        str.append(tips);
        // The href uses single quotes, which escapeHtml turns into &#39;, so a quote inside the
        // URL cannot close the attribute.
        str.append(" <a style='color:#1890ff' href='");
        str.append(escapeHtml(url));
        // target='_blank' asks the client to open the link in a new window or tab.
        str.append("' target='_blank'>");
        str.append(escapeHtml(url));
        str.append("</a>");
        return str.toString();
    }

    /**
     * Returns the tips text followed by the code in a large coloured span. Only the code is
     * escaped, so a code such as "a<b" displays literally.
     */
    public static String getCodeContent(String tips, String code) {
        StringBuffer str = new StringBuffer();
        str.append(tips);
        str.append(" <span style='color:#faad14; font-size:26px;'>");
        str.append(escapeHtml(code));
        str.append("</span>");
        return str.toString();
    }

    /**
     * Produces a complete HTML document with head, title, style and body, unlike the email
     * builders, which return body fragments. The logo is escaped into a fixed 100×100 image, tips
     * go raw into a paragraph, and the escaped url gets "/user/login" appended for the button
     * link. For url "base", the href is 'base/user/login'. A url that already ends in "/" yields
     * "base//user/login", because nothing trims it.
     */
    public static String getResultHtml(String logo, String tips, String url) {
        StringBuffer str = new StringBuffer();
        str.append("<html>");
        str.append("<head>");
        // Declares UTF-8, so the page renders correctly only if the caller sends the returned
        // string encoded as UTF-8.
        str.append("<meta charset='utf-8'>");
        str.append("<title>Active Result</title>");
        str.append("</head>");
        str.append("<body>");
        // This style block sits inside body rather than head. Its p and a rules style the tips
        // paragraph and the login link built further down.
        str.append("<style type='text/css'>");
        str.append("body {background: #f5f5f5; padding: 0 20%;}p {color: #666; font-family: Avenir, Arial, Helvetica, sans-serif; font-weight: 500;padding: 5px 0;}a {color: #1890ff}");
        str.append("</style>");
        str.append("<div style='padding: 30px 0 20px;'>");
        // The same kind of fixed data-URI logo as in the email header, so the page needs no
        // separate image request.
        str.append("<img alt='logo' src='data:image/svg+xml;base64,77u/PHN2ZyB2ZXJzaW9uPSIxLjEiIGlkPSJfMSIgeG1sbnM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvc3ZnIiB4bWxuczp4bGluaz0iaHR0cDovL3d3dy53My5vcmcvMTk5OS94bGluayIgeD0iMHB4IiB5PSIwcHgiDQoJIHdpZHRoPSIzMnB4IiBoZWlnaHQ9IjMycHgiIHZpZXdCb3g9IjAgMCAzMiAzMiIgZW5hYmxlLWJhY2tncm91bmQ9Im5ldyAwIDAgMzIgMzIiIHhtbDpzcGFjZT0icHJlc2VydmUiPg0KPGc+DQoJPGxpbmVhckdyYWRpZW50IGlkPSJTVkdJRF8xXyIgZ3JhZGllbnRVbml0cz0idXNlclNwYWNlT25Vc2UiIHgxPSIwLjI1IiB5MT0iMi45OTk1IiB4Mj0iNS43NSIgeTI9IjIuOTk5NSI+DQoJCTxzdG9wICBvZmZzZXQ9IjAuMzk0MSIgc3R5bGU9InN0b3AtY29sb3I6Izg2RDRENiIvPg0KCQk8c3RvcCAgb2Zmc2V0PSIxIiBzdHlsZT0ic3RvcC1jb2xvcjojQTBFRUJDIi8+DQoJPC9saW5lYXJHcmFkaWVudD4NCgk8cGF0aCBmaWxsLXJ1bGU9ImV2ZW5vZGQiIGNsaXAtcnVsZT0iZXZlbm9kZCIgZmlsbD0idXJsKCNTVkdJRF8xXykiIGQ9Ik0zLDUuNzVDMS40ODQsNS43NSwwLjI1LDQuNTE2LDAuMjUsM1MxLjQ4NCwwLjI1LDMsMC4yNQ0KCQljMS41MTYsMCwyLjc1LDEuMjMzLDIuNzUsMi43NVM0LjUxNyw1Ljc1LDMsNS43NXoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMywwLjVjMS4zNzgsMCwyLjUsMS4xMjIsMi41LDIuNVM0LjM3OSw1LjUsMyw1LjVDMS42MjIsNS41LDAuNSw0LjM3OCwwLjUsM1MxLjYyMiwwLjUsMywwLjUgTTMsMA0KCQlDMS4zNDMsMCwwLDEuMzQzLDAsM2MwLDEuNjU3LDEuMzQzLDMsMywzYzEuNjU2LDAsMy0xLjM0MywzLTNDNiwxLjM0Myw0LjY1NiwwLDMsMEwzLDB6Ii8+DQo8L2c+DQo8Zz4NCgk8bGluZWFyR3JhZGllbnQgaWQ9IlNWR0lEXzJfIiBncmFkaWVudFVuaXRzPSJ1c2VyU3BhY2VPblVzZSIgeDE9IjIwIiB5MT0iMzEuOTk2MSIgeDI9IjIwIiB5Mj0iMC4wMDQ0Ij4NCgkJPHN0b3AgIG9mZnNldD0iMC4zOTQxIiBzdHlsZT0ic3RvcC1jb2xvcjojNjZCQUZGIi8+DQoJCTxzdG9wICBvZmZzZXQ9IjEiIHN0eWxlPSJzdG9wLWNvbG9yOiMwMzg4RUYiLz4NCgk8L2xpbmVhckdyYWRpZW50Pg0KCTxwYXRoIGZpbGw9InVybCgjU1ZHSURfMl8pIiBkPSJNMTMuMDYzLDMxLjk5NmgxLjY4M2M1LjM5NSwwLDkuMjI3LTEuNDk4LDEyLjQzOC00LjQ5NWMzLjIwOS0yLjk5Nyw0LjgxMy02Ljk2NCw0LjgxMy0xMS45MDINCgkJYzAtMTAuMzk2LTUuNzgzLTE1LjU5NC0xNy4zNS0xNS41OTRsLTUuNjQzLDBjMCwwLTEsMC4wMzgtMSwxYzAsMC44NzcsMCwyLjM2MSwwLDNjMCwwLjkzNCwxLDEsMSwxaDYNCgkJYzcuNTk4LDAsMTEuOTk5LDMuNTE5LDExLjk5OSwxMWMwLDYuNTA2LTguNDczLDExLTEwLDExYy0xLjQ4LDAuMDU5LTMuMDIxLTAuMDU1LTMuMzUzLDAuNjU0DQoJCWMtMC41NTgsMS4xOTEtMS4xNDcsMy4xMTktMS4xNDcsMy43NjdDMTIuNTAxLDMxLjk5LDEzLjA2MywzMS45OTYsMTMuMDYzLDMxLjk5NnoiLz4NCjwvZz4NCjxnPg0KCTxsaW5lYXJHcmFkaWVudCBpZD0iU1ZHSURfM18iIGdyYWRpZW50VW5pdHM9InVzZXJTcGFjZU9uVXNlIiB4MT0iMS4yNjM3IiB5MT0iMjAiIHgyPSIyMi43NDkiIHkyPSIyMCI+DQoJCTxzdG9wICBvZmZzZXQ9IjAuMTYyNiIgc3R5bGU9InN0b3AtY29sb3I6I0EwRUVCQyIvPg0KCQk8c3RvcCAgb2Zmc2V0PSIxIiBzdHlsZT0ic3RvcC1jb2xvcjojNjNDRkVCIi8+DQoJPC9saW5lYXJHcmFkaWVudD4NCgk8cGF0aCBmaWxsPSJ1cmwoI1NWR0lEXzNfKSIgZD0iTTEuNTQ2LDMxLjc0NmMtMC4xNTgsMC0wLjI1Mi0wLjA2Ni0wLjI4My0wLjE5OGMxLjgzNS0xLjUyOCwyLjAwNi0xLjc3MywyLjYxMi0yLjY0NQ0KCQljMC4yMzctMC4zNCwwLjU0Mi0wLjc3OSwxLjA0OC0xLjQzOGMwLjE0NiwwLjIwNiwwLjMzNCwwLjI0NiwwLjQ1OCwwLjI0NmMwLjYyNCwwLDEuMjg0LTEuMDEsMS4yOS0xLjAyDQoJCWMwLjY0OC0wLjkzOCwzLjQ2NC01LjA5NywxMS44NTYtMTguMTczYzAuMTE2LTAuMTgxLDAuMjY3LTAuMjY5LDAuNDYxLTAuMjY5YzAuMTA0LDAsMC4yMjIsMC4wMjUsMC4zNSwwLjA3NQ0KCQljMC4xNjEsMC4wNjMsMC4zMDIsMC4wODYsMC40MzgsMC4xMDhjMC4zOTcsMC4wNjUsMC45NDIsMC4xNTUsMi42MjUsMS41NThjMC40MjEsMC40NjgsMC4zNzcsMC43ODUsMC4yOTEsMC44ODRsLTIuODA3LDQuMzE1DQoJCWMtMy42NSw1LjYyNS04LjE5MywxMi42MjUtMTAuNjE4LDE2LjE0M2MtMC4xMzEsMC4yMzMtMC41NSwwLjM5LTAuNjg1LDAuNDE3TDEuNTQ2LDMxLjc0NnoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMTguOTg4LDguNWMwLjA3MywwLDAuMTYsMC4wMiwwLjI1OSwwLjA1OGMwLjE4NiwwLjA3MiwwLjM0NywwLjA5OSwwLjQ4OCwwLjEyMg0KCQljMC4zNjcsMC4wNjEsMC44NjksMC4xNDMsMi40NzksMS40OGMwLjI5NCwwLjMzMywwLjI5OSwwLjUyNywwLjI5LDAuNTUxbC0wLjAyMywwLjAyN2wtMC4wMTksMC4wMjgNCgkJYy0wLjgyNSwxLjI2OC0xLjc3NCwyLjcyOS0yLjc4Niw0LjI4OGMtMy42NDksNS42MjMtOC4xOTEsMTIuNjIxLTEwLjYzOSwxNi4xNzdDOC45ODIsMzEuMzMsOC43MTQsMzEuNDU5LDguNTUzLDMxLjVsLTQuMjQ0LTAuMDAyDQoJCWwtMi41OTQtMC4wMDJjMS41OS0xLjMzNiwxLjc3OS0xLjYwNiwyLjM2NS0yLjQ1YzAuMjA2LTAuMjk1LDAuNDY4LTAuNjcyLDAuODczLTEuMjA3YzAuMTYzLDAuMTA0LDAuMzI4LDAuMTIzLDAuNDI4LDAuMTIzDQoJCWMwLjY4NSwwLDEuMzMtMC44ODUsMS40NzktMS4xMDRsMC4wMDEsMC4wMDFjMC42NjQtMC45NjQsMy40ODItNS4xMjUsMTEuODc3LTE4LjIwNUMxOC44MjUsOC41MTksMTguOTA5LDguNSwxOC45ODgsOC41IE0xOC45ODgsOA0KCQljLTAuMzgyLDAtMC41ODEsMC4yNDQtMC42NzEsMC4zODRDMTEuNDE3LDE5LjEzNiw3Ljc1NiwyNC42NzgsNi40NSwyNi41NzVjLTAuMDQ2LDAuMDg3LTAuNjQyLDAuODg3LTEuMDY4LDAuODg3DQoJCWMtMC4xNzMsMC0wLjMxOC0wLjEzMi0wLjM4Ny0wLjQ5NWMtMi4xNTcsMi43NTMtMS4yMjEsMi4xNzEtMy45OTIsNC40NzRjMCwwLjU0NCwwLjQ4LDAuNTU2LDAuNTM5LDAuNTU2YzAuMDAzLDAsMC4wMDQsMCwwLjAwNSwwDQoJCUMyLjg5NSwzMS45OTYsNi40NDEsMzIsOC42LDMyYzAuMDUxLDAsMC42NzQtMC4xNjUsMC44NzQtMC41MjVjMy4wOTMtNC40ODgsOS41NzgtMTQuNTU2LDEzLjQwNy0yMC40MzUNCgkJYzAuMDAyLTAuMDAzLDAuNDEyLTAuNDM0LTAuMzE5LTEuMjRjLTIuMjUyLTEuODc3LTIuNTM4LTEuNDc2LTMuMTMzLTEuNzA4QzE5LjI2LDguMDI2LDE5LjExNCw4LDE4Ljk4OCw4TDE4Ljk4OCw4eiIvPg0KPC9nPg0KPGc+DQoJPGxpbmVhckdyYWRpZW50IGlkPSJTVkdJRF80XyIgZ3JhZGllbnRVbml0cz0idXNlclNwYWNlT25Vc2UiIHgxPSI0LjQ2NzMiIHkxPSIzMS43NSIgeDI9IjQuNDY3MyIgeTI9IjguMjUxIj4NCgkJPHN0b3AgIG9mZnNldD0iMC4zOTQxIiBzdHlsZT0ic3RvcC1jb2xvcjojODZENEQ2Ii8+DQoJCTxzdG9wICBvZmZzZXQ9IjEiIHN0eWxlPSJzdG9wLWNvbG9yOiNBMEVFQkMiLz4NCgk8L2xpbmVhckdyYWRpZW50Pg0KCTxwYXRoIGZpbGw9InVybCgjU1ZHSURfNF8pIiBkPSJNMC41NywzMS43NDZjLTAuMDU2LDAtMC4xMzUtMC4wMTItMC4xOTgtMC4wNDVjLTAuMDYtMC4wMzEtMC4xMjctMC4wODktMC4xMjctMC4yNmwwLjAwMi00LjE0Ng0KCQlDMC4yNTIsMjIuMTM4LDAuMjU4LDE0LjI4NCwwLjI0NCw5YzAtMC40OTgsMC4yNTItMC43NSwwLjc1LTAuNzVoM2MwLjc1LDAsMC43NSwwLjU2NSwwLjc1LDAuNzV2MTguMDA1DQoJCWMwLDAuNjM3LDAuNDIsMC42ODYsMC41NDksMC42ODZjMC4xNDYsMCwwLjMxNS0wLjA1MSwwLjUwMy0wLjE1MWMwLjQ3OSwwLjkzNywyLjEzLDMuMTIsMi44OTMsNC4wMTENCgkJYy0wLjE3NiwwLjA4NS0wLjUyOSwwLjE3OS0wLjY3MiwwLjE5OUwwLjU3LDMxLjc0NnoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMS45OTYsOC41bDAuOTU4LDBoMS4wNDFjMC40MTcsMCwwLjUsMC4xOTEsMC41LDAuNXYxOC4wMDVjMCwwLjY5LDAuNDMxLDAuOTM2LDAuNzk5LDAuOTM2DQoJCWMwLjEyNiwwLDAuMjYtMC4wMjYsMC40MDEtMC4wNzljMC41NywxLjAwNiwxLjg3LDIuNzEsMi41NzUsMy41NzNjLTAuMTAzLDAuMDI4LTAuMjA0LDAuMDUzLTAuMjcyLDAuMDY0bC00LjUwNi0wLjAwMg0KCQlsLTIuOTI3LTAuMDAyYy0wLjAxNywwLTAuMDQtMC4wMDQtMC4wNTMtMC4wMDRjLTAuMDA2LDAtMC4wMSwwLjAwMS0wLjAxLDAuMDA0YzAsMC0wLjAwNi0wLjAxNi0wLjAwNi0wLjA1NWwwLjAwMi00LjE0Ng0KCQljMC4wMDQtNS4xNTcsMC4wMS0xMy4wMTItMC4wMDMtMTguMjk0YzAtMC40MTYsMC4yLTAuNSwwLjUtMC41TDEuOTk2LDguNSBNMS45OTYsOEMxLjY2OSw4LDEuMzM5LDgsMC45OTQsOGMtMC45OSwwLTEsMC44NC0xLDENCgkJYzAuMDE5LDcuMDk4LDAuMDAxLDE4LjgzNCwwLjAwMSwyMi40NGMwLDAuNTQyLDAuNTA1LDAuNTU1LDAuNTY5LDAuNTU1YzAuMDAzLDAsMC4wMDUsMCwwLjAwNiwwQzEuOTk2LDMxLjk5Niw1Ljc0NywzMiw4LjAzMSwzMg0KCQljMC4wNTQsMCwxLjIzMS0wLjIzOCwwLjkyNC0wLjUyNWMtMS4wODMtMS4yMzUtMy4wMzItMy45NTEtMy4wNDEtNC4zMDJjLTAuMjIsMC4xNTUtMC40NDcsMC4yNjktMC42MjEsMC4yNjkNCgkJYy0wLjE3OCwwLTAuMjk5LTAuMTE5LTAuMjk5LTAuNDM2YzAtMi4yMjEsMC0xLjY5MywwLTE4LjAwNWMwLTAuODYtMC42MjEtMS0xLTFDMy4yODUsOCwyLjY0OCw4LDEuOTk2LDhMMS45OTYsOHoiLz4NCjwvZz4NCjwvc3ZnPg0K'>");
        str.append("<span style='color: #666;font-size: 32px;font-family: Avenir, Arial, Helvetica, sans-serif;font-weight: 500;padding: 0 5px;'>D-View 8</span>");
        str.append("<span style='color: #666;font-family: Avenir, Arial, Helvetica, sans-serif;font-weight: 500;'>Network Management Solutions</span>");
        str.append("</div>");
        str.append("<div style='padding: 100px 25px;border-radius: 5px;background: #fff;text-align: center;'>");
        str.append("<img src='");
        // Escaped because it lands in a single-quoted src attribute, as in getEmailContent.
        str.append(escapeHtml(logo));
        str.append("' style='width: 100px;height: 100px;'>");
        str.append("<p style='margin-top: 24px;'>");
        // Inserted raw, so tips may contain markup, but any external text inside them must be
        // escaped by the caller.
        str.append(tips);
        str.append("</p>");
        str.append("<div style='margin-top: 32px;'><a href='");
        str.append(escapeHtml(url));
        // The login path is appended after escaping, so escapeHtml never sees it; only the
        // caller-supplied base is escaped.
        str.append("/user/login' style='text-decoration: none;'>Go to Login</a></div>");
        str.append("</div>");
        str.append("<div style='color: rgba(0,0,0,.45);font-size: 14px;text-align: center;margin-top: 20px;'>");
        str.append("<i aria-label='icon: copyright' style='vertical-align: -0.125em;'>");
        str.append("<svg viewBox='64 64 896 896' class='' data-icon='copyright' width='1em' height='1em' fill='currentColor' aria-hidden='true' focusable='false'>");
        str.append("<path d='M512 64C264.6 64 64 264.6 64 512s200.6 448 448 448 448-200.6 448-448S759.4 64 512 64zm0 820c-205.4 0-372-166.6-372-372s166.6-372 372-372 372 166.6 372 372-166.6 372-372 372zm5.6-532.7c53 0 89 33.8 93 83.4.3 4.2 3.8 7.4 8 7.4h56.7c2.6 0 4.7-2.1 4.7-4.7 0-86.7-68.4-147.4-162.7-147.4C407.4 290 344 364.2 344 486.8v52.3C344 660.8 407.4 734 517.3 734c94 0 162.7-58.8 162.7-141.4 0-2.6-2.1-4.7-4.7-4.7h-56.8c-4.2 0-7.6 3.2-8 7.3-4.2 46.1-40.1 77.8-93 77.8-65.3 0-102.1-47.9-102.1-133.6v-52.6c.1-87 37-135.5 102.2-135.5z'></path>");
        str.append("</svg>");
        // The text after the icon is fixed, including its year; only getEmailContent1 computes the
        // year.
        str.append("</i> 2021 D-Link Corporation");
        str.append("</div>");
        str.append("</body>");
        str.append("</html>");
        return str.toString();
    }
    
    /**
     * The second email layout: a header with logo and titles, a bordered card with a gradient
     * strip, a greeting, the content, the copywriting and a fixed sign-off, then a footer with the
     * current year. userName is escaped; content and copywriting are raw HTML. After content it
     * writes one closing div, which is meant to close the div that getCodeContent1 and
     * getUrlContent1 leave open. Fragments without an open div, such as getTip output alone, leave
     * that closing tag unmatched.
     */
    public static String getEmailContent1(String userName, String content, String copywriting) {
        StringBuffer str = new StringBuffer();
        str.append("<div style='padding:0 20%; font-family: Arial Normal, Arial;'>");
        str.append("<table cellpadding='0' cellspacing='0' width='100%' style='padding:30px 0 20px;'>");
        str.append("<tr>");
        // Flex with baseline alignment lines up the logo and the two title spans along their text
        // baseline.
        str.append("<td style='display: flex; align-items: baseline;'>");
        str.append("<img alt='logo' style='width: 34px; height: 34px; vertical-align: bottom;'");
        str.append("src='data:image/svg+xml;base64,77u/PHN2ZyB2ZXJzaW9uPSIxLjEiIGlkPSJfMSIgeG1sbnM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvc3ZnIiB4bWxuczp4bGluaz0iaHR0cDovL3d3dy53My5vcmcvMTk5OS94bGluayIgeD0iMHB4IiB5PSIwcHgiDQoJIHdpZHRoPSIzMnB4IiBoZWlnaHQ9IjMycHgiIHZpZXdCb3g9IjAgMCAzMiAzMiIgZW5hYmxlLWJhY2tncm91bmQ9Im5ldyAwIDAgMzIgMzIiIHhtbDpzcGFjZT0icHJlc2VydmUiPg0KPGc+DQoJPGxpbmVhckdyYWRpZW50IGlkPSJTVkdJRF8xXyIgZ3JhZGllbnRVbml0cz0idXNlclNwYWNlT25Vc2UiIHgxPSIwLjI1IiB5MT0iMi45OTk1IiB4Mj0iNS43NSIgeTI9IjIuOTk5NSI+DQoJCTxzdG9wICBvZmZzZXQ9IjAuMzk0MSIgc3R5bGU9InN0b3AtY29sb3I6Izg2RDRENiIvPg0KCQk8c3RvcCAgb2Zmc2V0PSIxIiBzdHlsZT0ic3RvcC1jb2xvcjojQTBFRUJDIi8+DQoJPC9saW5lYXJHcmFkaWVudD4NCgk8cGF0aCBmaWxsLXJ1bGU9ImV2ZW5vZGQiIGNsaXAtcnVsZT0iZXZlbm9kZCIgZmlsbD0idXJsKCNTVkdJRF8xXykiIGQ9Ik0zLDUuNzVDMS40ODQsNS43NSwwLjI1LDQuNTE2LDAuMjUsM1MxLjQ4NCwwLjI1LDMsMC4yNQ0KCQljMS41MTYsMCwyLjc1LDEuMjMzLDIuNzUsMi43NVM0LjUxNyw1Ljc1LDMsNS43NXoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMywwLjVjMS4zNzgsMCwyLjUsMS4xMjIsMi41LDIuNVM0LjM3OSw1LjUsMyw1LjVDMS42MjIsNS41LDAuNSw0LjM3OCwwLjUsM1MxLjYyMiwwLjUsMywwLjUgTTMsMA0KCQlDMS4zNDMsMCwwLDEuMzQzLDAsM2MwLDEuNjU3LDEuMzQzLDMsMywzYzEuNjU2LDAsMy0xLjM0MywzLTNDNiwxLjM0Myw0LjY1NiwwLDMsMEwzLDB6Ii8+DQo8L2c+DQo8Zz4NCgk8bGluZWFyR3JhZGllbnQgaWQ9IlNWR0lEXzJfIiBncmFkaWVudFVuaXRzPSJ1c2VyU3BhY2VPblVzZSIgeDE9IjIwIiB5MT0iMzEuOTk2MSIgeDI9IjIwIiB5Mj0iMC4wMDQ0Ij4NCgkJPHN0b3AgIG9mZnNldD0iMC4zOTQxIiBzdHlsZT0ic3RvcC1jb2xvcjojNjZCQUZGIi8+DQoJCTxzdG9wICBvZmZzZXQ9IjEiIHN0eWxlPSJzdG9wLWNvbG9yOiMwMzg4RUYiLz4NCgk8L2xpbmVhckdyYWRpZW50Pg0KCTxwYXRoIGZpbGw9InVybCgjU1ZHSURfMl8pIiBkPSJNMTMuMDYzLDMxLjk5NmgxLjY4M2M1LjM5NSwwLDkuMjI3LTEuNDk4LDEyLjQzOC00LjQ5NWMzLjIwOS0yLjk5Nyw0LjgxMy02Ljk2NCw0LjgxMy0xMS45MDINCgkJYzAtMTAuMzk2LTUuNzgzLTE1LjU5NC0xNy4zNS0xNS41OTRsLTUuNjQzLDBjMCwwLTEsMC4wMzgtMSwxYzAsMC44NzcsMCwyLjM2MSwwLDNjMCwwLjkzNCwxLDEsMSwxaDYNCgkJYzcuNTk4LDAsMTEuOTk5LDMuNTE5LDExLjk5OSwxMWMwLDYuNTA2LTguNDczLDExLTEwLDExYy0xLjQ4LDAuMDU5LTMuMDIxLTAuMDU1LTMuMzUzLDAuNjU0DQoJCWMtMC41NTgsMS4xOTEtMS4xNDcsMy4xMTktMS4xNDcsMy43NjdDMTIuNTAxLDMxLjk5LDEzLjA2MywzMS45OTYsMTMuMDYzLDMxLjk5NnoiLz4NCjwvZz4NCjxnPg0KCTxsaW5lYXJHcmFkaWVudCBpZD0iU1ZHSURfM18iIGdyYWRpZW50VW5pdHM9InVzZXJTcGFjZU9uVXNlIiB4MT0iMS4yNjM3IiB5MT0iMjAiIHgyPSIyMi43NDkiIHkyPSIyMCI+DQoJCTxzdG9wICBvZmZzZXQ9IjAuMTYyNiIgc3R5bGU9InN0b3AtY29sb3I6I0EwRUVCQyIvPg0KCQk8c3RvcCAgb2Zmc2V0PSIxIiBzdHlsZT0ic3RvcC1jb2xvcjojNjNDRkVCIi8+DQoJPC9saW5lYXJHcmFkaWVudD4NCgk8cGF0aCBmaWxsPSJ1cmwoI1NWR0lEXzNfKSIgZD0iTTEuNTQ2LDMxLjc0NmMtMC4xNTgsMC0wLjI1Mi0wLjA2Ni0wLjI4My0wLjE5OGMxLjgzNS0xLjUyOCwyLjAwNi0xLjc3MywyLjYxMi0yLjY0NQ0KCQljMC4yMzctMC4zNCwwLjU0Mi0wLjc3OSwxLjA0OC0xLjQzOGMwLjE0NiwwLjIwNiwwLjMzNCwwLjI0NiwwLjQ1OCwwLjI0NmMwLjYyNCwwLDEuMjg0LTEuMDEsMS4yOS0xLjAyDQoJCWMwLjY0OC0wLjkzOCwzLjQ2NC01LjA5NywxMS44NTYtMTguMTczYzAuMTE2LTAuMTgxLDAuMjY3LTAuMjY5LDAuNDYxLTAuMjY5YzAuMTA0LDAsMC4yMjIsMC4wMjUsMC4zNSwwLjA3NQ0KCQljMC4xNjEsMC4wNjMsMC4zMDIsMC4wODYsMC40MzgsMC4xMDhjMC4zOTcsMC4wNjUsMC45NDIsMC4xNTUsMi42MjUsMS41NThjMC40MjEsMC40NjgsMC4zNzcsMC43ODUsMC4yOTEsMC44ODRsLTIuODA3LDQuMzE1DQoJCWMtMy42NSw1LjYyNS04LjE5MywxMi42MjUtMTAuNjE4LDE2LjE0M2MtMC4xMzEsMC4yMzMtMC41NSwwLjM5LTAuNjg1LDAuNDE3TDEuNTQ2LDMxLjc0NnoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMTguOTg4LDguNWMwLjA3MywwLDAuMTYsMC4wMiwwLjI1OSwwLjA1OGMwLjE4NiwwLjA3MiwwLjM0NywwLjA5OSwwLjQ4OCwwLjEyMg0KCQljMC4zNjcsMC4wNjEsMC44NjksMC4xNDMsMi40NzksMS40OGMwLjI5NCwwLjMzMywwLjI5OSwwLjUyNywwLjI5LDAuNTUxbC0wLjAyMywwLjAyN2wtMC4wMTksMC4wMjgNCgkJYy0wLjgyNSwxLjI2OC0xLjc3NCwyLjcyOS0yLjc4Niw0LjI4OGMtMy42NDksNS42MjMtOC4xOTEsMTIuNjIxLTEwLjYzOSwxNi4xNzdDOC45ODIsMzEuMzMsOC43MTQsMzEuNDU5LDguNTUzLDMxLjVsLTQuMjQ0LTAuMDAyDQoJCWwtMi41OTQtMC4wMDJjMS41OS0xLjMzNiwxLjc3OS0xLjYwNiwyLjM2NS0yLjQ1YzAuMjA2LTAuMjk1LDAuNDY4LTAuNjcyLDAuODczLTEuMjA3YzAuMTYzLDAuMTA0LDAuMzI4LDAuMTIzLDAuNDI4LDAuMTIzDQoJCWMwLjY4NSwwLDEuMzMtMC44ODUsMS40NzktMS4xMDRsMC4wMDEsMC4wMDFjMC42NjQtMC45NjQsMy40ODItNS4xMjUsMTEuODc3LTE4LjIwNUMxOC44MjUsOC41MTksMTguOTA5LDguNSwxOC45ODgsOC41IE0xOC45ODgsOA0KCQljLTAuMzgyLDAtMC41ODEsMC4yNDQtMC42NzEsMC4zODRDMTEuNDE3LDE5LjEzNiw3Ljc1NiwyNC42NzgsNi40NSwyNi41NzVjLTAuMDQ2LDAuMDg3LTAuNjQyLDAuODg3LTEuMDY4LDAuODg3DQoJCWMtMC4xNzMsMC0wLjMxOC0wLjEzMi0wLjM4Ny0wLjQ5NWMtMi4xNTcsMi43NTMtMS4yMjEsMi4xNzEtMy45OTIsNC40NzRjMCwwLjU0NCwwLjQ4LDAuNTU2LDAuNTM5LDAuNTU2YzAuMDAzLDAsMC4wMDQsMCwwLjAwNSwwDQoJCUMyLjg5NSwzMS45OTYsNi40NDEsMzIsOC42LDMyYzAuMDUxLDAsMC42NzQtMC4xNjUsMC44NzQtMC41MjVjMy4wOTMtNC40ODgsOS41NzgtMTQuNTU2LDEzLjQwNy0yMC40MzUNCgkJYzAuMDAyLTAuMDAzLDAuNDEyLTAuNDM0LTAuMzE5LTEuMjRjLTIuMjUyLTEuODc3LTIuNTM4LTEuNDc2LTMuMTMzLTEuNzA4QzE5LjI2LDguMDI2LDE5LjExNCw4LDE4Ljk4OCw4TDE4Ljk4OCw4eiIvPg0KPC9nPg0KPGc+DQoJPGxpbmVhckdyYWRpZW50IGlkPSJTVkdJRF80XyIgZ3JhZGllbnRVbml0cz0idXNlclNwYWNlT25Vc2UiIHgxPSI0LjQ2NzMiIHkxPSIzMS43NSIgeDI9IjQuNDY3MyIgeTI9IjguMjUxIj4NCgkJPHN0b3AgIG9mZnNldD0iMC4zOTQxIiBzdHlsZT0ic3RvcC1jb2xvcjojODZENEQ2Ii8+DQoJCTxzdG9wICBvZmZzZXQ9IjEiIHN0eWxlPSJzdG9wLWNvbG9yOiNBMEVFQkMiLz4NCgk8L2xpbmVhckdyYWRpZW50Pg0KCTxwYXRoIGZpbGw9InVybCgjU1ZHSURfNF8pIiBkPSJNMC41NywzMS43NDZjLTAuMDU2LDAtMC4xMzUtMC4wMTItMC4xOTgtMC4wNDVjLTAuMDYtMC4wMzEtMC4xMjctMC4wODktMC4xMjctMC4yNmwwLjAwMi00LjE0Ng0KCQlDMC4yNTIsMjIuMTM4LDAuMjU4LDE0LjI4NCwwLjI0NCw5YzAtMC40OTgsMC4yNTItMC43NSwwLjc1LTAuNzVoM2MwLjc1LDAsMC43NSwwLjU2NSwwLjc1LDAuNzV2MTguMDA1DQoJCWMwLDAuNjM3LDAuNDIsMC42ODYsMC41NDksMC42ODZjMC4xNDYsMCwwLjMxNS0wLjA1MSwwLjUwMy0wLjE1MWMwLjQ3OSwwLjkzNywyLjEzLDMuMTIsMi44OTMsNC4wMTENCgkJYy0wLjE3NiwwLjA4NS0wLjUyOSwwLjE3OS0wLjY3MiwwLjE5OUwwLjU3LDMxLjc0NnoiLz4NCgk8cGF0aCBmaWxsPSIjODRFMEQyIiBkPSJNMS45OTYsOC41bDAuOTU4LDBoMS4wNDFjMC40MTcsMCwwLjUsMC4xOTEsMC41LDAuNXYxOC4wMDVjMCwwLjY5LDAuNDMxLDAuOTM2LDAuNzk5LDAuOTM2DQoJCWMwLjEyNiwwLDAuMjYtMC4wMjYsMC40MDEtMC4wNzljMC41NywxLjAwNiwxLjg3LDIuNzEsMi41NzUsMy41NzNjLTAuMTAzLDAuMDI4LTAuMjA0LDAuMDUzLTAuMjcyLDAuMDY0bC00LjUwNi0wLjAwMg0KCQlsLTIuOTI3LTAuMDAyYy0wLjAxNywwLTAuMDQtMC4wMDQtMC4wNTMtMC4wMDRjLTAuMDA2LDAtMC4wMSwwLjAwMS0wLjAxLDAuMDA0YzAsMC0wLjAwNi0wLjAxNi0wLjAwNi0wLjA1NWwwLjAwMi00LjE0Ng0KCQljMC4wMDQtNS4xNTcsMC4wMS0xMy4wMTItMC4wMDMtMTguMjk0YzAtMC40MTYsMC4yLTAuNSwwLjUtMC41TDEuOTk2LDguNSBNMS45OTYsOEMxLjY2OSw4LDEuMzM5LDgsMC45OTQsOGMtMC45OSwwLTEsMC44NC0xLDENCgkJYzAuMDE5LDcuMDk4LDAuMDAxLDE4LjgzNCwwLjAwMSwyMi40NGMwLDAuNTQyLDAuNTA1LDAuNTU1LDAuNTY5LDAuNTU1YzAuMDAzLDAsMC4wMDUsMCwwLjAwNiwwQzEuOTk2LDMxLjk5Niw1Ljc0NywzMiw4LjAzMSwzMg0KCQljMC4wNTQsMCwxLjIzMS0wLjIzOCwwLjkyNC0wLjUyNWMtMS4wODMtMS4yMzUtMy4wMzItMy45NTEtMy4wNDEtNC4zMDJjLTAuMjIsMC4xNTUtMC40NDcsMC4yNjktMC42MjEsMC4yNjkNCgkJYy0wLjE3OCwwLTAuMjk5LTAuMTE5LTAuMjk5LTAuNDM2YzAtMi4yMjEsMC0xLjY5MywwLTE4LjAwNWMwLTAuODYtMC42MjEtMS0xLTFDMy4yODUsOCwyLjY0OCw4LDEuOTk2LDhMMS45OTYsOHoiLz4NCjwvZz4NCjwvc3ZnPg0K'>");
        str.append("<span style='color: #666; font-size: 28px; font-weight: 400; padding: 0 5px;'>D-View 8</span>");
        str.append("<span style='color: #999; font-size: 12px;'>Network Management Solutions</span>");
        str.append("</td>");
        str.append("</tr>");
        str.append("</table>");
        str.append("<table cellpadding='0' cellspacing='0' width='100%' style='border: 1px solid #e4e4e4; color: #7b7b7b;'>");
        str.append("<tr>");
        // This cell is empty on purpose: its fixed 30px height and left-to-right gradient
        // background form a decorative strip across the top of the card.
        str.append("<td style='height: 30px; background: linear-gradient(90deg, rgba(0, 117, 209, 1) 0%, rgba(0, 117, 209, 1) 0%, rgba(0, 183, 205, 1) 100%, rgba(0, 183, 205, 1) 100%);'>");
        str.append("</td>");
        str.append("</tr>");
        str.append("<tr>");
        str.append("<td style='padding: 24px 20px 36px;'>");
        // The greeting div is closed right after the comma, so content starts as a sibling block
        // under it.
        str.append("<div style='font-size: 18px; margin-bottom: 17px;'>Dear ");
        // A null userName becomes the text "null", via escapeHtml returning null.
        str.append(escapeHtml(userName));
        str.append(",</div>");
        // The content must end with exactly one unclosed div for the closing tag on the next line
        // to balance. getCodeContent1, getUrlContent1 and getOpenIDUrlContent1 all produce output
        // of that shape.
        str.append(content);
        str.append("</div>");
        str.append("<div style='margin-top: 13px; font-size: 12px; line-height: 20px;'>");
        // Usually getCopywriting or getCopywritingHyperlink output. It is wrapped in its own 12px
        // div with a 13px top margin.
        str.append(copywriting);
        str.append("</div>");
        str.append("<div style='margin-top: 30px; font-size: 12px; line-height: 20px;'>Thank you,</div>");
        str.append("<div style='font-size: 12px; line-height: 20px;'>The D-View 8 Team</div>");
        str.append("</td>");
        str.append("</tr>");
        str.append("</table>");
        str.append("<table cellpadding='0' cellspacing='0' width='100%' style='padding-top: 28px; padding-bottom: 20px; color: #999; font-size: 12px; font-weight: 400;'>");
        str.append("<tr>");
        str.append("<td align='center'>");
        // The year is read when the email is built, using the default time zone and locale. An
        // email built just before midnight on the last day of the year therefore shows the earlier
        // year.
        str.append("© " + Calendar.getInstance().get(Calendar.YEAR) +" D-Link Corporation");
        str.append("</td>");
        str.append("</tr>");
        str.append("</table>");
        str.append("</div>");
        return str.toString();
    }

    /**
     * Combines the tip lines from getTip with a centred badge that shows the escaped code. The
     * badge's div is not closed here: this fragment is passed as content to getEmailContent1,
     * whose closing div after content completes it. Calling it with a null tips value throws a
     * NullPointerException inside getTip.
     */
    public static String getCodeContent1(String tips, String code) {
        StringBuffer str = new StringBuffer();
        // The tips are split on "*" first, so each segment appears on its own line above the code.
        str.append(getTip(tips));
        str.append("<div style='margin-top: 34px; text-align: center;'>");
        str.append("<span style='line-height: 55px; display: inline-block; font-size: 24px;font-weight:700; color: #4581e9; background-color: #ecf4fb; padding: 0 20px; letter-spacing: 2px;'>");
        // The code is escaped, so characters such as "<" or "&" in it display literally inside the
        // badge.
        str.append(escapeHtml(code));
        str.append("</span>");
        return str.toString();
    }

    /**
     * Splits tips on a literal asterisk and wraps each piece, unescaped, in a 12px div. The
     * asterisk is escaped because split takes a regex, and a bare "*" there throws
     * PatternSyntaxException. For "Line one*Line two" the result is two divs. split drops trailing
     * empty pieces, so "a**" gives one div, but "a**b" gives three divs, the middle one empty. An
     * empty string gives one empty div, and null throws a NullPointerException.
     */
    public static String getTip(String tips) {
        StringBuffer str = new StringBuffer();
        String[] tipList = tips.split("\\*");
        // The pieces keep their surrounding spaces, because nothing trims them: "a * b" yields "a
        // " and " b".
        for (String tip: tipList) {
            str.append("<div style='font-size: 12px; line-height: 20px;'>");
            str.append(tip);
            str.append("</div>");
        }
        return str.toString();
    }

    /**
     * Applies exactly the same splitting and wrapping as getTip, but as a separate copy, so
     * changing one does not change the other. The rules are the same: pieces are unescaped,
     * trailing empty pieces are dropped, inner empty pieces become empty divs, and null throws a
     * NullPointerException.
     */
    public static String getCopywriting(String copywriting) {
        StringBuffer str = new StringBuffer();
        // The backslashes are needed because split treats its argument as a regex, where "*" alone
        // is a quantifier.
        String[] copywritingList = copywriting.split("\\*");
        for (String tip: copywritingList) {
            str.append("<div style='font-size: 12px; line-height: 20px;'>");
            str.append(tip);
            str.append("</div>");
        }
        return str.toString();
    }

    /**
     * Appends a centred "Go to" link below the given copywriting. The escaped url fills both the
     * href and the title tooltip. The copywriting itself is not escaped. This method emits one
     * more closing div than it opens, so the result balances only when the copywriting passed in
     * ends with one open div.
     */
    public static String getCopywritingHyperlink(String copywriting, String url) {
        StringBuffer str = new StringBuffer();
        str.append(copywriting);
        str.append("<div style='text-align: center;'><a href='");
        // The escaped url is placed in a single-quoted attribute. For example, "?x=1&y='2'"
        // becomes "?x=1&amp;y=&#39;2&#39;", which cannot break out of the quotes.
        str.append(escapeHtml(url));
        str.append("' title='");
        str.append(escapeHtml(url));
        str.append("' style='text-decoration: underline;color:#4581E9;font-size: 14px;display:inline-block;padding:0 20px;letter-spacing:2px;line-height:55px;'>Go to D-View 8</a></div>");
        str.append("</div>");
        return str.toString();
    }

    /**
     * Puts the tip lines from getTip above a 12px link whose href and text are both the escaped
     * url. The div opened around the link is deliberately left open, so that text appended later,
     * as getOpenIDUrlContent1 does, stays inside it. getEmailContent1 then closes it after the
     * content.
     */
    public static String getUrlContent1(String tips, String url) {
        StringBuffer str = new StringBuffer();
        str.append(getTip(tips));
        str.append("<div style='margin-top: 13px; word-break: break-all;'>");
        // This href is double-quoted, unlike the single-quoted links elsewhere. escapeHtml encodes
        // both quote characters, so either style keeps the url inside its attribute.
        str.append("<a style='font-size: 12px; color: #1890ff;' href=\"");
        str.append(escapeHtml(url));
        str.append("\">");
        // The same escaped value is used as the visible text, so the reader sees the exact address
        // the link points to.
        str.append(escapeHtml(url));
        str.append("</a>");
        return str.toString();
    }

    /**
     * Link content that also asks the user to set an openID account.
     */
    public static String getOpenIDUrlContent1(String tips, String url) {
        // getUrlContent1 leaves its link div open, so the span appended next ends up in the same
        // div, right after the anchor. The finished fragment still has that one open div, which
        // getEmailContent1 closes when this is passed as its content.
        StringBuffer str = new StringBuffer();
        str.append(getUrlContent1(tips, url));
        str.append("<span style='font-size: 12px;'> and set your <span style='color: #ff9900;'>openID</span> account.</span>");
        return str.toString();
    }

    /**
     * Replaces the five HTML-significant characters &, <, >, " and ' with entities, and copies
     * every other character unchanged, including non-ASCII. Null comes back as null rather than an
     * empty string. Callers append the result to a StringBuffer, which writes a null String as the
     * four letters "null". Input that is already escaped gets escaped again: "&amp;" becomes
     * "&amp;amp;". Each value should therefore pass through here exactly once.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // The initial capacity is only a hint, because each entity is longer than the character it
        // replaces. For example, "a&b" (3 chars) becomes "a&amp;b" (7 chars), and the builder
        // grows as needed.
        StringBuilder sb = new StringBuilder(value.length());
        // Each character is handled exactly once, left to right, so the "&" in an entity just
        // produced here is never re-read and escaped a second time.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // For example, "<a href='x'>" becomes "&lt;a href=&#39;x&#39;&gt;". The numeric entity
            // &#39; is used for the single quote.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                // Characters outside the switch, such as surrogate pairs, are copied one char at a
                // time, so their pairing is preserved.
                default: sb.append(c);
            }
        }
        // The result has the same length as the input when none of the five characters occur, and
        // is longer otherwise.
        return sb.toString();
    }
}
