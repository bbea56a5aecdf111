/*
 * Parses a small XML document and keeps the trimmed text of each direct child element of the root
 * in a map keyed by tag name, then answers lookups with a default supplied by the caller. Only the
 * first level is read: a nested element adds its joined text to its parent's value, and attributes
 * are ignored.
 */
package com.brilavan.core.kinetic.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The channel config: the text of each element under the root, by tag.
 */
public class MMConfig {
    private final Map<String, String> values = new HashMap<>();

    /** Returns null when the text is not XML. */
    public static MMConfig createFromXml(String xml) {
        try {
            // The text is encoded as UTF-8 bytes before parsing. A null argument throws inside the
            // try, so it also yields null.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            MMConfig config = new MMConfig();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                // Text, comment and whitespace nodes between elements are skipped.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // A repeated tag keeps its last value because put overwrites: <a>1</a><a>2</a>
                    // leaves a mapped to 2.
                    config.values.put(node.getNodeName(), node.getTextContent().trim());
                }
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    public String getValue(String key, String defValue) {
        String value = values.get(key);
        // A key present with empty text returns that empty text, not the default.
        return value != null ? value : defValue;
    }
}
