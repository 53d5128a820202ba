/*
 * Exercises three XML readers in MessageUtil: a flat reader into a string map, a reader that
 * builds a ShakearoundUserShakeEvent with its beacons, and a nested reader into maps and lists. A
 * last case requires the flat reader to refuse any document type declaration.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.valtavik.wechat.message.request.ShakearoundUserShakeEvent;

public class MessageUtilTest {

    @Test
    public void parsesTextMessage() {
        // CDATA wrappers are stripped and the Content value is trimmed, so " 你好 " reads back as
        // "你好"; the 16-digit MsgId stays a string.
        Map<String, String> map = MessageUtil.parseXml("<xml><ToUserName><![CDATA[gh_1]]></ToUserName>"
                + "<FromUserName><![CDATA[o1]]></FromUserName><CreateTime>1348831860</CreateTime>"
                + "<MsgType><![CDATA[text]]></MsgType><Content><![CDATA[ 你好 ]]></Content><MsgId>1234567890123456</MsgId></xml>");
        assertEquals("text", map.get("MsgType"));
        assertEquals("你好", map.get("Content"));
        assertEquals("1234567890123456", map.get("MsgId"));
    }

    @Test
    public void parsesShakeEventWithItsBeacons() {
        // Shared beacon fragment where only Minor (%d) and Distance (%s) differ, so each beacon
        // can be told apart by its minor.
        String beacon = "<Uuid><![CDATA[FDA50693]]></Uuid><Major>1002</Major><Minor>%d</Minor><Distance>%s</Distance>";
        ShakearoundUserShakeEvent event = MessageUtil.parseShakearoundXml("<xml><ToUserName>gh_1</ToUserName>"
                + "<FromUserName>o1</FromUserName><CreateTime>1433332012</CreateTime><MsgType>event</MsgType>"
                + "<Event>ShakearoundUserShake</Event><ChosenBeacon>" + String.format(beacon, 1223, "0.057")
                + "</ChosenBeacon><AroundBeacons><AroundBeacon>" + String.format(beacon, 1224, "166.816")
                + "</AroundBeacon><AroundBeacon>" + String.format(beacon, 1225, "15.013") + "</AroundBeacon></AroundBeacons></xml>");
        assertEquals("ShakearoundUserShake", event.getEvent());
        assertEquals(1433332012L, event.getCreateTime());
        // The ChosenBeacon fields are read straight onto the event, while each AroundBeacon
        // becomes a list entry in document order: 1224 first, 1225 second.
        assertEquals(1223, event.getMinor());
        assertEquals(0.057f, event.getDistance(), 0);
        assertEquals(2, event.getAroundBeaconList().size());
        assertEquals(1225, event.getAroundBeaconList().get(1).getMinor());
        assertEquals(166.816f, event.getAroundBeaconList().get(0).getDistance(), 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void keepsNesting() {
        // The root name stays as the outer key, a single child element becomes a map, and the
        // three repeated Item siblings become a list of maps.
        Map<String, Object> map = MessageUtil.parseXmlWithChild("<xml><Event>a</Event><Info><Id>7</Id><Inner><Name>n</Name></Inner></Info>"
                + "<Item><Id>1</Id></Item><Item><Id>2</Id></Item><Item><Id>3</Id></Item></xml>");
        Map<String, Object> xml = (Map<String, Object>) map.get("xml");
        assertEquals("a", xml.get("Event"));
        Map<String, Object> info = (Map<String, Object>) xml.get("Info");
        assertEquals("7", info.get("Id"));
        assertEquals("n", ((Map<String, Object>) info.get("Inner")).get("Name"));
        List<Map<String, Object>> items = (List<Map<String, Object>>) xml.get("Item");
        assertEquals(3, items.size());
        assertEquals("2", items.get(1).get("Id"));
    }

    @Test
    public void refusesDoctype() {
        // The declared external entity must never be expanded into Content; parseXml has to throw
        // a RuntimeException instead of reading the document.
        String xml = "<!DOCTYPE xml [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><xml><Content>&e;</Content></xml>";
        assertThrows(RuntimeException.class, () -> MessageUtil.parseXml(xml));
    }
}
