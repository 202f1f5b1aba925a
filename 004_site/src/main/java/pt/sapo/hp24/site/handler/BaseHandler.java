/*
 * Base for page controllers that must supply a Wa for their page.
 */
package pt.sapo.hp24.site.handler;

import org.caudexorigo.jpt.web.HttpJptController;

public abstract class BaseHandler extends HttpJptController
{
	public abstract Wa getWa();
}
