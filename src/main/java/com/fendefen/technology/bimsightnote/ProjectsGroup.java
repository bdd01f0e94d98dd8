/*
 * Keeps project groups, each a display name mapped to a reference link, in the activity's private
 * SharedPreferences as two parallel comma-joined strings, and rebuilds the map from them whenever
 * it is needed. sortNoteList reads that map and places each group's notes under a header row. It
 * then rewrites the stored groups, the header positions, the file list order and the current note
 * position, and refreshes the activity's new, unread and replied position lists. The Context must
 * be a NoteListActivity, because the constructor and the position updates cast it.
 */
package com.fendefen.technology.bimsightnote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ProjectsGroup {
	
	String PGName;
	String PGReferenceLink;
	/**
	 * Row indexes in the last sorted list where a group header row sits, filled by sortNoteList.
	 */
	ArrayList<String> postionArray;
	HashMap<String,String> PGHashMap;
	SharedPreferences sharedPreference;
	SharedPreferences.Editor prefEditor;
	
	final String PG_REFER_LINK = "PGReferenceLink";
	final String PG_NAME = "PGName";
	final String PG_POSITION = "PGPosition";
	
	Context c;
	
	public ProjectsGroup(Context c) {
		
		this.c = c;
		this.PGHashMap = new HashMap<String, String>();
		// The cast fails unless the Context is a NoteListActivity; getPreferences gives that
		// activity's own preference file.
		this.sharedPreference = ((NoteListActivity) c).getPreferences(Context.MODE_PRIVATE);
		this.prefEditor = sharedPreference.edit();

	}
	
	/**
	 * Names and links go into two parallel comma-joined strings. Iterating keySet and values of
	 * the same unchanged HashMap gives matching order, so entry i of each string belongs to the
	 * same group. An empty map stores null for both. A comma in a name is stored as %2C (and a
	 * percent sign as %25), so names split back into the same parts.
	 */
	public void savePGHashMap (HashMap<String, String> pgHashMap) {
		
		String[] pgHashMap_key = new String[pgHashMap.size()];
		pgHashMap_key = pgHashMap.keySet().toArray(pgHashMap_key);
		String[] pgHashMap_value = new String[pgHashMap.size()];
		pgHashMap_value = pgHashMap.values().toArray(pgHashMap_value);
		
		String projectsNameList = null;
		String referenceLinkList = null;
		for (int i = 0; i < pgHashMap_key.length; i++) {
			
			String name = pgHashMap_key[i].replace("%", "%25").replace(",", "%2C");
			if (projectsNameList != null) {
				
				projectsNameList = projectsNameList + "," + name;
				referenceLinkList = referenceLinkList + "," + pgHashMap_value[i];
			
			} else {
				
				projectsNameList = name;
				referenceLinkList = pgHashMap_value[i];
			}
		}
		
		prefEditor.putString(PG_REFER_LINK, referenceLinkList);
		prefEditor.putString(PG_NAME, projectsNameList);
		prefEditor.commit();
	}
	
	public boolean isProjectNameExist(String PGName) {
		
		boolean result = false;
		HashMap<String,String> pgHashMap = getPGHashMap();
		if (pgHashMap.containsKey(PGName)) {
			
			result = true;
		} 
		return result;
	}
	
	/**
	 * Appends "(1)" until no group has the name, so "A" becomes "A(1)(1)" when both "A" and "A(1)"
	 * exist.
	 */
	public String newProjectName(String oldName) {
		
		String newName = null;
		boolean existStatus = true;
		while (existStatus) {
			
			if (isProjectNameExist(oldName)) {
				
				oldName = oldName + "(1)";
				
			} else {
				
				newName = oldName;
				existStatus = false;
			}
		}
		return newName;
	}
	
	public boolean isProjectNameEmpty(String name) {
		
		boolean status = false;
		if (name == null || name.length() == 0) {
			
			status = true;
		}
		return status;
	}
	
	public boolean isGroupExist(String referenceLink) {
		
		boolean result = false;
		HashMap<String,String> pgHashMap = getPGHashMap();
		// A null link joined into the stored string reads back as the text "null", so a null
		// argument also matches that text.
		if (pgHashMap.containsValue(referenceLink) || (referenceLink == null && pgHashMap.containsValue("null"))) {
			
			result = true;
		}
		return result;
	}
	
	public HashMap<String,String> getPGHashMap () {
		
		
		HashMap<String,String> pgHashMap = new HashMap<String, String>();
		String referenceLinkList = sharedPreference.getString(PG_REFER_LINK, null);
		String entireName = sharedPreference.getString(PG_NAME,null);
		
		// If either stored string is missing or empty, the result is an empty map.
		if (referenceLinkList != null && referenceLinkList.length() > 0 && entireName != null && entireName.length() > 0) {
			
			String[] referenceLinks = NoteListActivity.splitString(referenceLinkList, ",");
			String[] entireNames = NoteListActivity.splitString(entireName, ",");
			// Link i pairs with name i because both strings were written in the same map iteration
			// order.
			for (int i = 0; i < entireNames.length; i++) {
				
				pgHashMap.put(entireNames[i].replace("%2C", ",").replace("%25", "%"), referenceLinks[i]);
			}
		}
		return pgHashMap;
	}
	
	/**
	 * Scans the whole note list once per group, so the output follows the group map's order. For
	 * groups A→x and B→y with notes n1(x), n2(y), n3(x), one result is [A header, n1, n3, B
	 * header, n2] with header positions 0 and 3. Notes whose link matches no group are left out.
	 */
	public ArrayList<HashMap<String, String>> sortNoteList(ArrayList<HashMap<String, String>> list) {
		
		ArrayList<HashMap<String, String>> sortedArray = new ArrayList<HashMap<String, String>>();
		HashMap<String,String> PGHashMap = getPGHashMap();
		String[] PGArray = new String[PGHashMap.size()];
		PGArray = PGHashMap.values().toArray(PGArray);
		
		String[] PGNameArray = new String[PGHashMap.size()];
		PGNameArray = PGHashMap.keySet().toArray(PGNameArray);
		
		HashMap<String, String> newPGHashMap = new HashMap<String, String>();
		
		this.postionArray = new ArrayList<String>();
		for (int i = 0; i < PGArray.length; i++) {
			
			// Group header row
			HashMap<String, String> master = new HashMap<String, String>();
			for (int j = 0; j < list.size(); j++) {
				
				String referenceLink = list.get(j).get("referenceLink");
				if ((PGArray[i].equals(referenceLink) || (PGArray[i].equals("null") && referenceLink == null))) {
					
					// The check against newPGHashMap adds the header only before the first
					// matching note of a group.
					boolean result = newPGHashMap.containsKey(PGNameArray[i]);
					if(!result) {
						
						newPGHashMap.put(PGNameArray[i], PGArray[i]);
						master.put("title",PGNameArray[i]);
						master.put("firstComment", "");
						master.put("lastDate", "");
						master.put("referenceLink", PGArray[i]);
						master.put("guid", "");
						// The header's index is taken before it is added, so it equals the row it
						// occupies.
						postionArray.add(Integer.toString(sortedArray.size()));
						sortedArray.add(master);
					}
					sortedArray.add(list.get(j));
				}
			}
		}
		
		// Only groups that matched at least one note are saved, so empty groups are dropped from
		// storage.
		savePGHashMap(newPGHashMap);
		savePGPosition(postionArray);
		updateFileListAndCurrentNotePosition(sortedArray);
		updateNewNoteAndRepiledNotePosition(sortedArray);
		
		return sortedArray;
	}
	
	/**
	 * The positions are row indexes in sortedArray, header rows included. Headers carry an empty
	 * guid, so they match none of the sets unless a set holds "".
	 */
	public void updateNewNoteAndRepiledNotePosition(ArrayList<HashMap<String, String>> sortedArray) {
		
		//Update new notes and replied not postion
		Set<String> newNotes_set = ((NoteListActivity) c).noteStatus.getNewlyImportedNotes();
		Set<String> repliedNotes_set = ((NoteListActivity) c).noteStatus.getRepliedNotes();
		Set<String> unreadNotes_set = ((NoteListActivity) c).noteStatus.getUnreadNotes();
		((NoteListActivity) c).newNotesP.clear();
		((NoteListActivity) c).repliedNotesP.clear();
		((NoteListActivity) c).unreadNotesP.clear();
		for (int i = 0; i < sortedArray.size(); i++) {
			
			String guid = sortedArray.get(i).get("guid");
			if (newNotes_set != null && newNotes_set.contains(guid)) {
				
				((NoteListActivity) c).newNotesP.add(i);
			} 
			if (unreadNotes_set != null && unreadNotes_set.contains(guid)) {
				
				((NoteListActivity) c).unreadNotesP.add(i);
			} 
			if (repliedNotes_set != null && repliedNotes_set.contains(guid)) {
				
				((NoteListActivity) c).repliedNotesP.add(i);
			}
		}
	}
	
	/**
	 * The file list is rebuilt in sorted order and skips header rows because their guid is empty.
	 * The stored current note position counts notes only, not header rows. Nothing changes when no
	 * file list is stored yet.
	 */
	public void updateFileListAndCurrentNotePosition (ArrayList<HashMap<String, String>> sortedArray) {

		String fileListString = sharedPreference.getString(NoteListActivity.FILE_LIST_PREF, null);
		if (fileListString != null) {

			int postion = 0;
			String newFileList = null;
			for (int i = 0; i < sortedArray.size(); i++) {

				String fileName = sortedArray.get(i).get("guid");
				if (fileName != null && fileName.length() > 0) {

					// Create the new fileList
					if (newFileList == null) {

						newFileList = fileName;

					} else {

						newFileList = newFileList + "," + fileName;
					}

					if (fileName.equals(((NoteListActivity) c).currentFileName)) {

						// Update current note position
						prefEditor.putString(NoteListActivity.CURRENT_NOTE_POSITION, Integer.toString(postion));
						prefEditor.commit();
					}
					postion++;
				}
			}
			
			// Save new fileList
			prefEditor.putString(NoteListActivity.FILE_LIST_PREF, newFileList);
			prefEditor.commit();
		}

	}
	
	/**
	 * An empty position list stores null under the key.
	 */
	public void savePGPosition(ArrayList<String> postionArray) {
	
		String position = null;
		for (int i = 0; i < postionArray.size(); i++) {
			
			if (position != null) {
				
				position = position + "," + postionArray.get(i);
				
			} else {
				
				position = postionArray.get(i);
			}
		}
		prefEditor.putString(PG_POSITION, position);
		prefEditor.commit();
	}
	
	public String[] getPGPosition() {
		
		return NoteListActivity.splitString(sharedPreference.getString(PG_POSITION, null), ",");
	}
	
	/**
	 * Moves the link from oldName to newName and rewrites the whole stored map; a missing oldName
	 * maps newName to null.
	 */
	public void replacePGName(String oldName, String newName) {
		
		HashMap<String,String> hashMap = getPGHashMap();
		String value = hashMap.get(oldName);
		hashMap.put(newName, value);
		hashMap.remove(oldName);
		savePGHashMap(hashMap);
	}
}
