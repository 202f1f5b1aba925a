/*
 * Declares a public class with no fields or methods.
 */
package pt.sapo.hp24.site.handler;

public class Hero
{
}
