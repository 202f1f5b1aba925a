package pt.sapo.hp24.site.data;

/**
 * An alarm event; it carries only the common fields.
 */
public class AlertEvent extends Event
{
}
