/*
 * Lazily reads a patch's inventory XML for its patch number and minimum OPatch version. The first
 * getter call parses the text into a DOM, evaluates both XPath queries, then drops the DOM, XPath
 * and source text and marks itself done, so later calls just return the cached strings. Failures
 * of any kind are logged and rethrown as the unchecked PatchInventoryException.
 */
package oracle.opatch.oplan.patch;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class PatchInventory {
	private final String OH_VAR_NAME = "ORACLE_HOME";
	public final String OH_VAR = "$"+OH_VAR_NAME;
	Logger logger = Logger.getLogger(Patchmd.class.getName());
	private String xmlContent;
	public PatchInventory(final String xmlContent){
		this.xmlContent = xmlContent;
	}
	
	private boolean init = false;
	private Document doc;
	private XPath xpath;
	private String patchID;
	private String minimumOPatchVersion;
	
	/**
	 * If parsing or a query fails, init stays false and the source text is kept, so the next
	 * getter call tries the whole parse again.
	 */
	private void init() throws PatchInventoryException{
		if (init){
			return;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is =  new InputSource(new StringReader(this.xmlContent));
			this.doc = builder.parse(is);
			XPathFactory xPathfactory = XPathFactory.newInstance();
			xpath = xPathfactory.newXPath();
			this.initPatchID();
			this.initMinimumOPatchVersion();
			this.doc = null;
			this.xpath = null;
			this.xmlContent = null;
			this.init = true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while parsing patchmd.xml.", e);
			throw new PatchInventoryException(e);
		} 
	}
	
	/**
	 * Falls back to reference_id when patch_id has no number; XPath string evaluation of a missing
	 * node gives an empty string, so an inventory with neither attribute throws.
	 */
	private void initPatchID() throws XPathExpressionException, PatchInventoryException {
		XPathExpression getPatchID = xpath.compile("/oneoff_inventory/patch_id/@number");
		patchID = getPatchID.evaluate(this.doc);
		if(patchID == null || patchID.length() == 0){
			getPatchID = xpath.compile("/oneoff_inventory/reference_id/@number");
			patchID = getPatchID.evaluate(this.doc);
		}
		if(patchID == null || patchID.length() == 0){
			throw new PatchInventoryException("Patch number not found in the inventory.xml");
		}
	}
	
	private void initMinimumOPatchVersion() throws XPathExpressionException, PatchInventoryException {
		
		// Returns the element's text content; when the element is absent the value is an empty
		// string, not an error.
		XPathExpression getMinimumOPatchVersion = xpath.compile("/oneoff_inventory/minimum_opatch_version");
		minimumOPatchVersion = getMinimumOPatchVersion.evaluate(this.doc);
	}
	
	public String getPatchID() throws PatchInventoryException {
		this.init();
		return this.patchID;
	}

	public String getMinimumOPatchVersion() throws PatchInventoryException {
		this.init();
		return minimumOPatchVersion;
	}
	
	public static class PatchInventoryException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public PatchInventoryException(Throwable t) {
			super(t);
		}
		private PatchInventoryException(final String string) {
			super(string);
		}
	}
}
