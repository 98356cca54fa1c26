package welvovan.Data;

import java.util.ArrayList;
import java.util.List;

public class MultipartEntry {
	
	private List<FolderEntry> folders;
	private List<FileEntry> files;

	/**
	 * Creates a class containing files and folders
	 * @param xml
	 */
	
	public MultipartEntry(String xml)
	{
		 construct(xml);
	}
	
	
	/**
	 * Splits the xml into folder and file entries
	 * @param xml
	 */
	
	private void construct(String xml) {
		
		folders = new ArrayList<FolderEntry>();
		files = new ArrayList<FileEntry>();
		
		
		boolean hasMore = true;
		while (hasMore)
		{
			try
			{
				String tmp = xml.substring(xml.indexOf("<"),xml.indexOf("/>")+2);
				
				if (tmp.contains("<folder"))
					folders.add(new FolderEntry(tmp));
				else if (tmp.contains("<file"))
					files.add(new FileEntry(tmp));
				
				xml = xml.substring(xml.indexOf(tmp)+tmp.length());
			}
			catch(Exception e)
			{
				hasMore = false;
			}	
		}
	}
	/**
	 * Returns the folder's information
	 * @return
	 */
	
	public List<FolderEntry> getFolders() {
		return folders;
	}
	
	/**
	 * Returns the file's information
	 * @return
	 */
	
	public List<FileEntry> getFiles() {
		return files;
	}
}
