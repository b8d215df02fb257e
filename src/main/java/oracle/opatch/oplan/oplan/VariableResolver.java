package oracle.opatch.oplan.oplan;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.oplan.cmdtranslator.CommandContext;

public class VariableResolver {
	private static final Pattern PROPERTY = Pattern.compile("\\$\\{(\\w+)\\}");

	/**
	 * Puts the context's property in for each ${NAME}; a name the context doesn't know stays as
	 * it is. For example, "@${ORACLE_HOME}/x.sql" in a context of home /u01/db gives "@/u01/db/x.sql".
	 */
	public static String replaceContextProperties(String text, CommandContext context) {
		return PROPERTY.matcher(text).replaceAll(m ->
				Matcher.quoteReplacement(Objects.requireNonNullElse(context.getProperty(m.group(1)), m.group())));
	}
}
