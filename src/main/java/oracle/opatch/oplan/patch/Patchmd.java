/*
 * Parses the XML into a DOM, then reads both commands with XPath; any failure is logged at SEVERE
 * and rethrown as PatchmdParsingException, so a constructed object always holds both strings.
 */
package oracle.opatch.oplan.patch;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses a patch's patchmd.xml in the constructor and keeps the SQL*Plus commands that apply and
 * roll back the patch's SQL, e.g.
 * &lt;patchmd&gt;&lt;sql&gt;&lt;apply&gt;$ORACLE_HOME/rdbms/admin/x.sql&lt;/apply&gt;&lt;rollback&gt;...&lt;/rollback&gt;&lt;/sql&gt;&lt;/patchmd&gt;.
 * An absent command is the empty string.
 */
public class Patchmd {
	Logger logger = Logger.getLogger(Patchmd.class.getName());
	private final String applySQLPlusCommand;
	private final String rollbackSQLPlusCommand;

	public Patchmd(final String xmlContent) throws PatchmdParsingException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlContent)));
			XPath xpath = XPathFactory.newInstance().newXPath();
			// normalize-space trims and collapses inner whitespace and uses only the first
			// matching element's text, e.g. an apply of "  @x.sql   a  " gives "@x.sql a".
			this.applySQLPlusCommand = xpath.evaluate("normalize-space(/patchmd/sql/apply)", doc);
			this.rollbackSQLPlusCommand = xpath.evaluate("normalize-space(/patchmd/sql/rollback)", doc);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while parsing patchmd.xml.", e);
			throw new PatchmdParsingException(e);
		}
	}

	public String getApplySQLPlusCommand() {
		return applySQLPlusCommand;
	}

	public String getRollbackSQLPlusCommand() {
		return rollbackSQLPlusCommand;
	}

	/**
	 * Checked, so callers must handle a patchmd.xml that can't be parsed; the underlying cause is
	 * kept.
	 */
	public static class PatchmdParsingException extends Exception {
		private static final long serialVersionUID = 1L;
		public PatchmdParsingException(Throwable t) {
			super(t);
		}
	}
}
