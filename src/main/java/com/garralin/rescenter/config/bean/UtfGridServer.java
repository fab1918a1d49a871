/*
 * Parses a UTF grid server description from XML bytes and keeps only the source server name given
 * in its From element. The VectorTileServer object itself is not resolved here; it stays null
 * until setFrom is called.
 */
package com.garralin.rescenter.config.bean;

import java.io.ByteArrayInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class UtfGridServer extends Server {
    String fromServerName;
    VectorTileServer from;

    public UtfGridServer(byte[] xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        // external entities are not resolved
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ex) {
            throw new DocumentException(ex);
        }
        Document document = reader.read(new ByteArrayInputStream(xml));
        Element root = document.getRootElement();
        Element e = root;
        // Expects the path root > UTFGridTileServers > UTFGridTileServer; only the first
        // UTFGridTileServer is read, and a missing element throws NullPointerException.
        Element UTFGridTileServers = e.element("UTFGridTileServers");
        Element UTFGridTileServer = UTFGridTileServers.element("UTFGridTileServer");
        fromServerName = UTFGridTileServer.elementText("From");
    }

    public VectorTileServer getFrom() {
        return from;
    }

    public void setFrom(VectorTileServer from) {
        this.from = from;
    }

    public String getFromServerName() {
        return fromServerName;
    }

    public void setFromServerName(String fromServerName) {
        this.fromServerName = fromServerName;
    }
}
