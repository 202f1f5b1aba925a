package pt.sapo.hp24.db.tools;

public class Solr
{
	/**
	 * Stored fields to request from Solr; Videos.main passes them to SolrQuery.setFields.
	 */
	public static final String[] FIELDS = new String[] { "Id", "Url", "Slug", "Hostname", "Source", "SourceType", "Title", "Lead",
			"Body", "Author", "Categories", "Tags", "PublishDate", "ChangedDate", "Images", "MultiMeta_S_Image_Dimensions",
			"Meta_S_Label", "Meta_S_Backoffice_Title", "Meta_S_Backoffice_Lead", "HighlightImages", "ImageGalleries",
			"RequiresPayment", "Videos", "Meta_S_Image_Credits" };

}
