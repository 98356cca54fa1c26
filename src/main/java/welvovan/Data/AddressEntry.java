package welvovan.Data;

public class AddressEntry {

	private String email;
	private String name;
	private String description;
	private String type;
	
	/**
	 * Creates the Address Book entry
	 * @param xml
	 */
	
	public AddressEntry(String xml) 
	{
		construct(xml);
	}

	/**
	 * Reads the entry fields from the xml
	 * @param xml
	 */
	
	private void construct(String xml) {
		email = xmlSplit(xml, "email=\"", "\" name=\"");
		name =  xmlSplit(xml, "\" name=\"", "\" description=\"");
		description =  xmlSplit(xml, "\" description=\"", "\" type=\"");
		type =  xmlSplit(xml, "\" type=\"", "\"/>");
	}

	/**
	 * Split the XML text between the parameters. 
	 * @param xml
	 * @param tag1
	 * @param tag2
	 * @return
	 */
	
	private String xmlSplit(String xml, String tag1, String tag2)
	{
		int s = xml.indexOf(tag1);
		int e = xml.indexOf(tag2);
		
		return xml.substring(s+tag1.length(), e);
	}
	
	/**
	 * Returns numeric type of the contact
	 * @return
	 */
	
	public int getType() {
		return Integer.parseInt(type);
	}
	
	/**
	 * Returns description of the contact
	 * @return
	 */
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns name of the contact
	 * @return
	 */
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the contact mail
	 * @return
	 */
	
	public String getEmail() {
		return email;
	}
}
