package oracle.opatch.oplan.resource;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of oplan, all in OPlanBundle.properties, with their arguments put in by MessageFormat.
 * The class argument names the asker; every asker reads the same texts.
 * A prefixed key is prefix-key, and falls back to the key alone when the prefix has no text of its own.
 */
public class OPlanBundle {
	private static final ResourceBundle texts = ResourceBundle.getBundle(OPlanBundle.class.getName());

	public static String getMessage(Class<?> asker, String key, Object... args) {
		return MessageFormat.format(texts.getString(key), args);
	}

	public static String getPrefixedMessage(Class<?> asker, String prefix, String key, Object... args) {
		return getMessage(asker, prefixed(prefix, key), args);
	}

	/** As getMessage, but null when there is no text for the key. */
	public static String getMessageNE(Class<?> asker, String key, Object... args) {
		return texts.containsKey(key) ? getMessage(asker, key, args) : null;
	}

	/** As getPrefixedMessage, but null when there is no text for the key. */
	public static String getPrefixedMessageNE(Class<?> asker, String prefix, String key, Object... args) {
		return getMessageNE(asker, prefixed(prefix, key), args);
	}

	private static String prefixed(String prefix, String key) {
		return texts.containsKey(prefix + "-" + key) ? prefix + "-" + key : key;
	}
}
