/*
 * Keeps an XML document and a cursor node that the start and end calls move down and up, reusing
 * any child already present, so that repeated passes add to one tree instead of copying it. Text
 * elements can be set from a string or a reader. Calling endDocument writes the whole tree as
 * BadgerFish JSON into the directory. The select helpers run XPath queries against the same tree.
 * startDocument must run before startElement, because the cursor starts out null.
 */
package com.googlecode.ralnevia.badgerfish;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stax.StAXResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jettison.badgerfish.BadgerFishXMLOutputFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// The compiler's XML document, built with SAX-like calls, handed to node as BadgerFish JSON

public class Badgerfish {
	private final File directory;
	/**
	 * Parsed from the descriptor, or new, once in the constructor; every later call changes this
	 * one tree.
	 */
	private Document document;
	private Node current;

	// A null descriptor starts an empty one
	public Badgerfish(InputSource descriptor, File directory) {
		this.directory = directory;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = descriptor == null ? builder.newDocument() : builder.parse(descriptor);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void startDocument() {
		current = document;
	}

	// Enter the named child, adding it when the document doesn't hold it yet
	public void startElement(String name) {
		// The name is evaluated as an XPath expression relative to the cursor, and the first match
		// is reused. Starting "a" twice under the same parent enters the same element rather than
		// making a second one.
		Node child = (Node) select(current, name, XPathConstants.NODE);
		current = child != null ? child : current.appendChild(document.createElement(name));
	}

	public void element(String name, String text) {
		startElement(name);
		// Replaces all of the element's existing children with this single text.
		current.setTextContent(text);
		endElement();
	}

	public void element(String name, Reader text) {
		// Joining lines with "\n" turns "\r\n" endings into "\n" and drops a final line break. The
		// reader is not closed here.
		element(name, new BufferedReader(text).lines().collect(Collectors.joining("\n")));
	}

	public void endElement() {
		current = current.getParentNode();
	}

	// Writes the document to badgerfish.json
	public void endDocument() {
		// Creates the directory so the FileWriter can open its file; the result is ignored.
		directory.mkdirs();
		try (Writer out = new FileWriter(toFile())) {
			// An identity transform streams the DOM through the BadgerFish writer, which puts
			// element text under "$" and attributes under "@".
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
					new StAXResult(new BadgerFishXMLOutputFactory().createXMLStreamWriter(out)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Element selectElement(Element context, String path) {
		return (Element) select(context, path, XPathConstants.NODE);
	}

	public String selectText(Element context, String path) {
		return (String) select(context, path, XPathConstants.STRING);
	}

	private Object select(Node context, String path, QName type) {
		try {
			// A null context searches the whole document. XPath errors, such as a bad expression,
			// come out as IllegalArgumentException.
			return XPathFactory.newInstance().newXPath().evaluate(path, context == null ? document : context, type);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public File toFile() {
		return new File(directory, "badgerfish.json");
	}
}
