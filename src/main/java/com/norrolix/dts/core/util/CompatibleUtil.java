package com.norrolix.dts.core.util;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 兼容读取xml文件
 * <p>
 * Reads an XML file whatever encoding it was saved in and hands the text to the reader as
 * characters, so a declaration that names another encoding than the bytes use does no harm.
 * Characters that XML 1.0 does not allow (control characters other than tab, line feed and
 * carriage return) are dropped before parsing instead of failing the whole file.
 */
public class CompatibleUtil
{
    private static final Pattern DECLARED_ENCODING = Pattern
        .compile("^\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:\\-]+)[\"']");

    private static final Pattern ILLEGAL_XML_CHARS = Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]");

    /**
     * Decodes the file by its byte order mark, else by the encoding its XML declaration names,
     * else as UTF-8.
     */
    public static Object parse(XMLReader xmlReader, File file)
    {
        return parse(xmlReader, file, null);
    }

    /**
     * Decodes the file with the given encoding; an empty one falls back to
     * {@link #parse(XMLReader, File)}. A byte order mark is skipped either way.
     */
    public static Object parse(XMLReader xmlReader, File file, String encoding)
    {
        byte[] bytes;
        try
        {
            bytes = Files.readAllBytes(file.toPath());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return xmlReader.parse(new StringReader(decode(bytes, encoding)));
    }

    static String decode(byte[] bytes, String encoding)
    {
        int offset = 0;
        Charset charset = null;
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)
        {
            offset = 3;
            charset = StandardCharsets.UTF_8;
        }
        else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF)
        {
            offset = 2;
            charset = StandardCharsets.UTF_16BE;
        }
        else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE)
        {
            offset = 2;
            charset = StandardCharsets.UTF_16LE;
        }
        if (StringUtil.isNotEmpty(encoding))
        {
            charset = Charset.forName(encoding);
        }
        else if (charset == null)
        {
            charset = getDeclaredCharset(bytes);
        }
        String text = new String(bytes, offset, bytes.length - offset, charset);
        // a byte order mark that the chosen charset decoded as a character
        if (text.length() > 0 && text.charAt(0) == '\uFEFF')
        {
            text = text.substring(1);
        }
        return ILLEGAL_XML_CHARS.matcher(text).replaceAll("");
    }

    /**
     * The declaration is plain ASCII in every encoding an XML file without byte order mark can use,
     * so its start is read as ISO-8859-1. An unknown or missing encoding gives UTF-8.
     */
    private static Charset getDeclaredCharset(byte[] bytes)
    {
        String head = new String(bytes, 0, Math.min(bytes.length, 256), StandardCharsets.ISO_8859_1);
        Matcher matcher = DECLARED_ENCODING.matcher(head);
        if (matcher.find())
        {
            try
            {
                return Charset.forName(matcher.group(1));
            }
            catch (IllegalArgumentException e)
            {
                // not a charset this JVM knows
            }
        }
        return StandardCharsets.UTF_8;
    }
}
