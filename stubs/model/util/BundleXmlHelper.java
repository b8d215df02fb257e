/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the bundle.xml of an engineered system patch:
 * &lt;engineered-system-patch id="..." oplan-version="..."&gt; holding
 * &lt;patch id="..." tool="..."&gt; elements, each with its &lt;target type="..."/&gt; elements.
 */
public class BundleXmlHelper {
	public Element readBundle(String bundleXml) throws BundleValidationException, BundleXmlException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(bundleXml))).getDocumentElement();
		} catch (SAXException | IOException e) {
			throw new BundleValidationException(e);
		} catch (ParserConfigurationException e) {
			throw new BundleXmlException(e);
		}
		if (!root.getTagName().equals("engineered-system-patch")) {
			throw new BundleValidationException(new SAXException("Not an engineered system bundle.xml: " + root.getTagName()));
		}
		return root;
	}
}
