/*
 * Stand-in for org.caudexorigo.jpt.JptInstance, a parsed template, from a library that no registry
 * serves: the members the project calls, written from their callers. The template's first line is
 * <?jpt controller="class name"?>; the rest is rendered by Apache Commons JEXL's template engine.
 */
package org.caudexorigo.jpt;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JxltEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public class JptInstance
{
	private static final Pattern HEADER = Pattern.compile("<\\?jpt\\s+controller=\"([^\"]+)\"\\s*\\?>");
	private static final JxltEngine JXLT = new JexlBuilder().permissions(JexlPermissions.UNRESTRICTED).safe(true).strict(false).create().createJxltEngine();

	private final String ctxObjectType;
	private final JxltEngine.Template template;
	final long lastModified;

	JptInstance(URI templateUri) throws IOException
	{
		Path file = Paths.get(templateUri);
		lastModified = Files.getLastModifiedTime(file).toMillis();
		String source = Files.readString(file, StandardCharsets.UTF_8);
		int eol = source.indexOf('\n');
		Matcher m = HEADER.matcher(eol < 0 ? source : source.substring(0, eol));
		if (!m.find())
		{
			throw new IllegalArgumentException(templateUri + ": the first line must be <?jpt controller=\"...\"?>");
		}
		ctxObjectType = m.group(1);
		template = JXLT.createTemplate(eol < 0 ? "" : source.substring(eol + 1));
	}

	public String getCtxObjectType()
	{
		return ctxObjectType;
	}

	public void render(Map<String, Object> context, Writer out)
	{
		template.evaluate(new MapContext(context), out);
	}
}
