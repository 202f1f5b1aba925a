/*
 * Page handler that forbids framing from other origins, reads the optional provider parameter and
 * offers it, a random eight-digit string and a fixed placeholder Wa through getters.
 */
package pt.sapo.hp24.site.handler;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.jpt.web.HttpJptContext;

public class Pub extends BaseHandler {
	private static final Wa wa = new Wa("--", "--", "--");

	private String cpid;

	@Override
	public void init() {
		final HttpJptContext ctx = super.getHttpContext();
		ctx.setHeader("X-Frame-Options", "SAMEORIGIN");
		// Trimmed and never null: a missing or blank provider becomes "", which makes
		// getHasProvider false.
		cpid = StringUtils.trimToEmpty(ctx.getParameter("provider"));
	}

	public boolean getHasProvider() {
		return StringUtils.isNotBlank(cpid);
	}

	public String getCpid() {
		return cpid;
	}

	public String getRandom() {
		return RandomStringUtils.randomNumeric(8);
	}

	@Override
	public Wa getWa() {
		return wa;
	}

}
