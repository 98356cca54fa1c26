package welvovan.AddressBook;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import welvovan.Authentication.SendSpaceService;
import welvovan.Data.AddressEntry;
import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

public class AddressBook {
	
	/**
	 * It Returns all your contacts
	 * @param sendspace
	 * @return
	 * @throws Exception
	 */
	
	public static List<AddressEntry> getContacts(SendSpaceService sendspace) throws Exception
	{
		List<AddressEntry> list = new ArrayList<AddressEntry>();
		
		String url = "https://api.sendspace.com/rest/?method=addressbook.list";
		String[] param = { "session_key"};
		String[] param_data = { sendspace.getSessionKey() };

		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"fail\""))
			throw new BadRequestException(s);
		
		boolean hasMore = true;
		while (hasMore)
		{
			try
			{
				String tmp = s.substring(s.indexOf("<contact"),s.indexOf("/>")+2);
				list.add(new AddressEntry(tmp));
				
				s = s.substring(s.indexOf("/>")+2);
			}
			catch(Exception e)
			{
				hasMore = false;
			}	
		}
		
		return list;
	}
	
	/**
	 * Add an email  address to your  contact list,  if you wish to
	 * send the file to multiple recipients  with all the recipients email
	 * addresses in your contact list.
	 * 
	 * @param sendspace
	 * @param email
	 * @return
	 * @throws Exception
	 */
	
	public static AddressEntry addContact(SendSpaceService sendspace, String email) throws Exception
	{
		return addContact(sendspace,email, "","");
	}
	
	/**
	 * Add an email  address to your  contact list,  if you wish to
	 * send the file to multiple recipients  with all the recipients email
	 * addresses in your contact list.
	 * 
	 * @param sendspace
	 * @param email
	 * @param name
	 * @param description
	 * @return
	 * @throws Exception
	 */
	
	public static AddressEntry addContact(SendSpaceService sendspace,String email, String name, String description) throws Exception
	{
		String url = "https://api.sendspace.com/rest/?method=addressbook.add";
		String[] param = { "session_key","email","name","description" };
		String[] param_data = { sendspace.getSessionKey(), email, name, description };

		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"fail\""))
			throw new BadRequestException(s);
		
		return new AddressEntry(s);
	}

	/**
	 * Update the information of a contact from your address book
	 * 
	 * @param sendspace
	 * @param entry
	 * @param name
	 * @param description
	 * @return
	 * @throws Exception
	 */
	
	public static AddressEntry updateContact(SendSpaceService sendspace,AddressEntry entry,String name,String description) throws Exception
	{
		String url = "https://api.sendspace.com/rest/?method=addressbook.update";
		String[] param = { "session_key","email","name","description" };
		String[] param_data = { sendspace.getSessionKey(), entry.getEmail(), name, description };

		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"fail\""))
			throw new BadRequestException(s);
		
		return new AddressEntry(s);
	}
	
	/**
	 * Delete a contact from your address book
	 * @param sendspace
	 * @param entry
	 * @return
	 * @throws IOException 
	 */
	
	public static boolean deleteContact(SendSpaceService sendspace, AddressEntry entry) throws IOException
	{
		String url = "https://api.sendspace.com/rest/?method=addressbook.delete";
		String[] param = { "session_key","email" };
		String[] param_data = { sendspace.getSessionKey(), entry.getEmail() };

		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"ok\">"))
			return true;
		else
			return false;
	}

}
