/*
 * Parses bundle.xml text once, at construction, and keeps what it found: the bundle type, each
 * entity location with its target types, the locations in first-seen order, an optional hex hash
 * override and a minimum oplan version, plus a SHA-1 of the whole text. The constructor runs a SAX
 * parse whose EntityHandler writes straight into this object's fields, then hashes the content, so
 * every getter is ready once construction returns. Parse errors, including a bundle with no entity
 * element, surface as BundleValidationException and parser setup errors as BundleXmlException.
 */
package oracle.opatch.oplan.patch;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.util.BundleValidationException;
import model.util.BundleXmlException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PatchBundlexml {
	private Logger logger = Logger.getLogger(PatchBundlexml.class.getName());
	private final String bundlexmlContent;
	/**
	 * Keyed by entity location; each list holds the target types of the target elements that
	 * followed that entity, in document order. It is the same map object the handler fills during
	 * the parse.
	 */
	private Map<String, List<String>> patchToTargetList;
	/**
	 * Stays null unless an automation element carries a non-empty hash that parses as hexadecimal.
	 */
	private BigInteger overriddenHash;
	private String minOplanVersion;

	private String bundleType;
	private BigInteger hashOfFullContent;
	private List<String> patchesOrder;
	public PatchBundlexml(String bundlexmlContent) throws BundleValidationException, IOException, BundleXmlException {
		this.bundlexmlContent = bundlexmlContent;
		this.fillInfoFromBundleXml();
		// Hashing runs only after a successful parse, so invalid XML throws before any hash is
		// computed.
		this.hashOfFullContent = getHash(bundlexmlContent);
	}


	public BigInteger getOverriddenHash() {
		return this.overriddenHash;
	}

	public String getMinOplanVersion() {
		return this.minOplanVersion;
	}

	public String getBundleType() {
		return this.bundleType;
	}

	/**
	 * this is the SHA1 of the entire bundle.xml content.
	 */
	public BigInteger getHashOfFullContent() {
		return this.hashOfFullContent;
	}

	public Map<String, List<String>> getPatchToTargetList() {
		return patchToTargetList;
	}
	
	public List<String> getPatchesOrder(){
		return patchesOrder;
	}

	/**
	 * Digests the string's bytes in the platform default charset and reads them as an unsigned
	 * number, so the result is never negative and leading zero bytes of the digest vanish from the
	 * value. A null value throws NullPointerException.
	 */
	public static BigInteger getHash(final String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("sha1");
			byte[] buff = value.getBytes();
			md.update(buff);
			return new BigInteger(1, md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private void fillInfoFromBundleXml() throws BundleValidationException, IOException, BundleXmlException {
		this.logger.entering(PatchBundlexml.class.getName(), "fillInfoFromBundleXml");
		EntityHandler eh = new EntityHandler(this);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();

			InputSource is = new InputSource(new StringReader(this.bundlexmlContent));
			sp.parse(is, eh);
			// these have to be set by EntityHandler
			if ((this.patchesOrder == null || this.patchesOrder.isEmpty()) &&
				((this.patchToTargetList == null || this.patchToTargetList.isEmpty()))) {
				// Each new entity adds to the map and the list together, so this fires exactly
				// when the document held no entity element; the SAXException thrown here is caught
				// below and rewrapped as BundleValidationException.
				this.logger.log(Level.WARNING, "Couldn't get the list of patches and order of patches from the bundle.xml");
				throw new SAXException(
						"Couldn't get the list of patches and order of patches from the bundle.xml");
			}
		} catch (SAXException e) {
			throw new BundleValidationException(e);
		} catch (ParserConfigurationException e) {
			throw new BundleXmlException(e);
		}
		this.logger.exiting(PatchBundlexml.class.getName(), "fillInfoFromBundleXml");
	}

	static class EntityHandler extends DefaultHandler {
		private Logger logger = Logger.getLogger(EntityHandler.class.getName());
		private PatchBundlexml pb;
		/**
		 * Field initializers run before this body, so patches and patchesOrder already exist here;
		 * handing them to pb lets its getters see every entry the parse adds.
		 */
		EntityHandler(final PatchBundlexml pb){
			this.pb = pb;
			pb.patchToTargetList = patches;
			pb.patchesOrder = patchesOrder;
		}
		Map<String, List<String>> patches = new HashMap<String, List<String>>();
		List<String> patchesOrder = new ArrayList<String>();
		
		/**
		 * Location of the most recent entity element; target elements attach to it until the next
		 * entity appears.
		 */
		private String curFile = null;

		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (qName.equals("bundle")) {
				pb.bundleType = attributes.getValue("type");
			} else if (qName.equals("entity")) {
				this.curFile = attributes.getValue("location");
				if(curFile == null){
					throw new SAXException("Encountered \"entity\" element with no location attribute in bundle.xml");
				}
				// A repeated location keeps its first position in the order and gets further
				// targets appended to its existing list.
				if(!patches.containsKey(curFile)){
					patches.put(curFile, new ArrayList<String>());
					patchesOrder.add(curFile);
				}
			} else if (qName.equals("target")) {
				final String type = attributes.getValue("type");
				if(type == null){
					throw new SAXException("Encountered \"target\" element with no type attribute in bundle.xml");
				}
				if(this.curFile == null){
					throw new SAXException("Encountered \"target\" element before \"entity\" element in bundle.xml");
				}
				patches.get(curFile).add(type);
			} else if (qName.equals("automation")) {
				final String hash = attributes.getValue("hash");
				if(hash != null && hash.length() >  0){
					try {
						// Reads the attribute as base 16, so hash="ff" gives 255.
						pb.overriddenHash = new BigInteger(hash, 16);
					}catch (NumberFormatException e) {
						// an invalid hash is only logged; parsing continues
						this.logger.log(Level.SEVERE, "Automation hash key overridden in bundle.xml is invalid: ~" + hash + "~ Attempting to proceed further.", e);
					}
				}

				// Set from every automation element, so the last one wins, and an element without
				// oplan-version resets it to null.
				pb.minOplanVersion = attributes.getValue("oplan-version");
			}
		}
	};
}
