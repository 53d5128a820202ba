/*
 * Parses XML message text into maps or into a shake-around event object, using dom4j. Each public
 * parser reads through parseText, which configures the SAX reader before reading, and wraps any
 * failure, checked or not, in a RuntimeException. parseXml keeps only the direct leaf children of
 * the root; parseXmlWithChild walks the whole tree recursively through getElements, which relies
 * on join to gather same-named siblings into a list; parseShakearoundXml reads fixed element names
 * into a ShakearoundUserShakeEvent.
 */
package com.valtavik.utils;

import com.valtavik.wechat.message.request.AroundBeacon;
import com.valtavik.wechat.message.request.ShakearoundUserShakeEvent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MessageUtil {

    /**
     * 解析XML文本，禁止DOCTYPE和外部实体
     */
    private static Document parseText(String xml) throws Exception {
        SAXReader reader = new SAXReader();
        // The features must be set before read; with them a document that declares a DOCTYPE fails
        // to parse, and external general and parameter entities are not loaded.
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return reader.read(new StringReader(xml));
    }

    public static Map<String, String> parseXml(String xml) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Document document = parseText(xml);
            Element root = document.getRootElement();
            List<Element> elements = root.elements();
            for (Element e : elements) {
                String name = e.getName();
                // Children that have children of their own are skipped; only leaves get an entry,
                // holding trimmed text. A repeated leaf name keeps the last value, because put
                // overwrites.
                if (e.elements() != null && !e.elements().isEmpty()) {
                } else {
                    String value = e.getTextTrim();
                    map.put(name, value);
                }
            }
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static ShakearoundUserShakeEvent parseShakearoundXml(String xml) {
        ShakearoundUserShakeEvent event = new ShakearoundUserShakeEvent();
        try {
            Document document = parseText(xml);
            Element root = document.getRootElement();

            event.setToUserName(root.elementText("ToUserName"));
            event.setFromUserName(root.elementText("FromUserName"));
            event.setMsgType(root.elementText("MsgType"));
            // A missing element yields null from elementText, so the number parse throws
            // NumberFormatException, which is rewrapped below.
            event.setCreateTime(Long.parseLong(root.elementText("CreateTime")));
            event.setEvent(root.elementText("Event"));

            // ChosenBeacon and AroundBeacons must both be present; if either is absent, element
            // returns null and the next call on it throws NullPointerException.
            Element c = root.element("ChosenBeacon");
            event.setUuid(c.elementText("Uuid"));
            event.setMajor(Integer.parseInt(c.elementText("Major")));
            event.setMinor(Integer.parseInt(c.elementText("Minor")));
            event.setDistance(Float.parseFloat(c.elementText("Distance")));

            List<Element> list = root.element("AroundBeacons").elements("AroundBeacon");
            List<AroundBeacon> aroundBeacons = new ArrayList<AroundBeacon>();
            // With no AroundBeacon children the event still gets an empty, non-null list.
            if (list != null && list.size() > 0) {
                AroundBeacon aroundBeacon = null;
                for (Element elm : list) {
                    aroundBeacon = new AroundBeacon();
                    aroundBeacon.setUuid(elm.elementText("Uuid"));
                    aroundBeacon.setMajor(Integer.parseInt(elm.elementText("Major")));
                    aroundBeacon.setMinor(Integer.parseInt(elm.elementText("Minor")));
                    aroundBeacon.setDistance(Float.parseFloat(elm.elementText("Distance")));
                    aroundBeacons.add(aroundBeacon);
                }
            }

            event.setAroundBeaconList(aroundBeacons);

            return event;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, Object> parseXmlWithChild(String xml) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            Document document = parseText(xml);
            Element root = document.getRootElement();
            // The root itself becomes the only top-level key, e.g. <xml><A>1</A></xml> gives
            // {xml={A=1}}.
            getElements(map, root);
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取根节点下的所有节点
     *
     * @param rootMap
     * @param element
     */
    private static void getElements(Map<String, Object> rootMap, Element element) {

        // 节点名称
        String name = element.getName();
        System.out.println("开始节点：" + name);

        List<Element> elements = element.elements();
        // A node with children becomes a fresh map filled by recursion and stored under its name;
        // a leaf stores its trimmed text. Both paths use merge, so a second sibling with the same
        // name is combined by join instead of replacing the first.
        if (elements.size() != 0) {
            Map<String, Object> childMap = new HashMap<String, Object>();
            // 迭代
            for (Element e : elements) {
                getElements(childMap, e);
            }
            rootMap.merge(name, childMap, MessageUtil::join);
            return;
        } else {
            String value = element.getTextTrim();
            rootMap.merge(name, value, MessageUtil::join);
            System.out.println(rootMap);
        }
    }

    /**
     * 同名的兄弟节点放进同一个List，一个都不丢
     */
    @SuppressWarnings("unchecked")
    private static Object join(Object old, Object value) {
        // On the first clash the old value is copied into a new ArrayList, which is mutable unlike
        // singletonList; later clashes find a List and append. Example: <b>1</b><b>2</b><b>3</b>
        // under one parent gives b=[1, 2, 3]. Stored values start as String or Map, so a List here
        // can only come from an earlier join.
        List<Object> list = old instanceof List ? (List<Object>) old : new ArrayList<Object>(Collections.singletonList(old));
        list.add(value);
        return list;
    }

    public static void main(String[] args) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        InputStream is = new FileInputStream("d:\\a.xml");
        // Reads a local file directly and prints the map built by getElements.
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(is);
        Element root = document.getRootElement();
        getElements(map, root);
        System.out.println(map);

    }
}
