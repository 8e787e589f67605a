/*
 * Builds a multipart/form-data request body in memory. Each addBinaryPart call appends one
 * delimited file part to a shared buffer, in call order. getContentType reports the boundary that
 * separates the parts, and getBody copies the buffer and appends the closing delimiter. getBody
 * leaves the buffer untouched, so it can be called more than once.
 */
package com.alsaza.haierkongtiao.entity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * multipart/form-data 请求体
 */
public class MultipartEntity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The boundary is fixed per instance from the creation time in milliseconds, so the header
     * from getContentType and the delimiters in the body use the same value.
     */
    private final String boundary = "----HaierKT" + System.currentTimeMillis();
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    /**
     * 添加文件
     * @param name 参数名
     * @param data 文件数据
     * @param fileName 文件名
     */
    public void addBinaryPart(String name, byte[] data, String fileName) {
        write("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n");
        // File bytes are written raw; only the header text goes through UTF-8.
        parts.write(data, 0, data.length);
        write("\r\n");
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 所有部分加上结束分隔符
     */
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] content = parts.toByteArray();
        body.write(content, 0, content.length);
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);
        body.write(end, 0, end.length);
        return body.toByteArray();
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(UTF_8);
        parts.write(bytes, 0, bytes.length);
    }
}
