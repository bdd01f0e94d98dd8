/*
 * Tracks which notes are newly imported, unread or replied by keeping three path sets in
 * NoteListActivity's private preferences. Each getter rebuilds a fresh HashSet from the stored
 * comma-joined string. Each save or update method reads that set, changes it and writes it back
 * through getPreferenceNoteString, committing at once. The update methods for new and unread notes
 * also call the activity's projectsGroup with the activity's list after writing.
 */
package com.fendefen.technology.bimsightnote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Persists three sets of note file paths (new, unread, replied) as comma-joined strings in
 * NoteListActivity's preferences.
 */
public class NoteStatus {
	
	/**
	 * The preferences and editor are both taken once in the constructor and shared by every
	 * method. Each write is committed immediately, so the next getter call sees it.
	 */
	SharedPreferences sharedPreference;
	SharedPreferences.Editor prefEditor;
	
	Context c;
	
	public NoteStatus(Context c){
		this.c=c;
		// The cast makes the constructor throw ClassCastException unless given a NoteListActivity.
		// getPreferences ties storage to that activity's own preferences file.
		sharedPreference = ((NoteListActivity)c).getPreferences(Context.MODE_PRIVATE);
		prefEditor = sharedPreference.edit();
	}

	/**
	 * Key names for the three stored strings; renaming them leaves previously saved values unread.
	 */
	static final String NEW_NOTE= "newImportedNotes";
	static final String UNREAD_NOTE = "unreadNotes";
	static final String REPLIED_NOTE = "repliedNote";
	
	/**
	 * After the key is removed, getNewlyImportedNotes returns an empty set.
	 */
	public void clearNewlyImportedNotes(){
		prefEditor.remove(NEW_NOTE);
		prefEditor.commit();
	}
	
	/**
	 * Adds the path if absent, and the set ignores duplicates. Getters never return null, so
	 * the first branch only handles an empty set.
	 */
	public void saveNewlyImportedNotes(String filePath){
		
		Set<String> existNewNotes = getNewlyImportedNotes();
		String prefStr = null;
		if(existNewNotes==null || existNewNotes.size()==0){
			existNewNotes = new HashSet<String>();
			existNewNotes.add(filePath);
		}
		if(!existNewNotes.contains(filePath)){
			existNewNotes.add(filePath);
		}
		prefStr = getPreferenceNoteString(existNewNotes);
		
		prefEditor.putString(NEW_NOTE, prefStr);
		prefEditor.commit();
		
	}

	/**
	 * Same add-if-absent pattern as saveNewlyImportedNotes, stored under UNREAD_NOTE.
	 */
	public void saveUnreadNotes(String filePath){
		Set<String> unreadNotes = getUnreadNotes();
		String prefStr = null;
		if(unreadNotes == null || unreadNotes.size() ==0){
			unreadNotes = new HashSet<String>();
			unreadNotes.add(filePath);
		}
		if(!unreadNotes.contains(filePath)){
			unreadNotes.add(filePath);
		}
		prefStr = getPreferenceNoteString(unreadNotes);
		
		prefEditor.putString(UNREAD_NOTE, prefStr);
		prefEditor.commit();
		
	}
	/**
	 * Joins in HashSet iteration order, e.g. {"a","b"} may give "a,b" or "b,a". An empty set gives
	 * null. Values must not contain a comma, since the getters split on it.
	 */
	public String getPreferenceNoteString(Set<String> noteFileSet){
		
		String prefStr = null;
		
		// toArray fills the presized array, so its order is the set's iteration order.
		String[] noteFileArray = new String[noteFileSet.size()];
		noteFileArray = noteFileSet.toArray(noteFileArray);

		for(int i=0; i<noteFileArray.length; i++){
			if(prefStr!=null){
				prefStr = prefStr + "," + noteFileArray[i];
			}
			else{
				prefStr = noteFileArray[i];
			}
		}
		
		return prefStr;
	}
	/**
	 * Removes filePath and rewrites the key after each element visited, so the stored string
	 * ends up without it. An empty set writes nothing. filePath must not be null when the set
	 * is non-empty.
	 */
	public void updateRepliedNotes(String filePath){
		
		Set<String> repliedNotesSet = getRepliedNotes();
		
		if(repliedNotesSet != null && repliedNotesSet.size()>0){
			Iterator<String> it = repliedNotesSet.iterator();
			while(it.hasNext()){
				String tmp = it.next();
				if(filePath.equals(tmp)){
					it.remove();
				}
				String prefStr = getPreferenceNoteString(repliedNotesSet);
				prefEditor.putString(REPLIED_NOTE, prefStr);
				prefEditor.commit();
			}
		}
	}
	
	/**
	 * Works like updateRepliedNotes and also calls the activity's projectsGroup after each write.
	 * With three stored paths it is called three times.
	 */
	public void updateNewImportedNotes(String filePath){
		
		Set<String> newImportedNotesSet = getNewlyImportedNotes();
		
		if(newImportedNotesSet != null && newImportedNotesSet.size() > 0){
			Iterator<String> it =newImportedNotesSet.iterator();
			while(it.hasNext()){
				String tmp = it.next();
				if(filePath.equals(tmp)){
					it.remove();
				}
				String prefStr = getPreferenceNoteString(newImportedNotesSet);
				prefEditor.putString(NEW_NOTE, prefStr);
				prefEditor.commit();
				NoteListActivity activity = (NoteListActivity)c;
				activity.projectsGroup.updateNewNoteAndRepiledNotePosition(activity.list);
			}
		}
		
	}
	/**
	 * Same as updateNewImportedNotes for the unread set; a path not in the set leaves the same
	 * members stored.
	 */
	public void updateUnreadNotes(String filePath){
		
		Set<String> unreadNoteSet = getUnreadNotes();
		
		if(unreadNoteSet !=null && unreadNoteSet.size()>0){
			Iterator<String> it = unreadNoteSet.iterator();
			while(it.hasNext()){
				String tmp = it.next();
				if(filePath.equals(tmp)){
					it.remove();
				}
				String prefStr = getPreferenceNoteString(unreadNoteSet);
				prefEditor.putString(UNREAD_NOTE, prefStr);
				prefEditor.commit();
				NoteListActivity activity = (NoteListActivity)c;
				activity.projectsGroup.updateNewNoteAndRepiledNotePosition(activity.list);
			}
		}
		
	}
/**
 * Add-if-absent like the other save methods, under REPLIED_NOTE; a path can sit in this set and
 * the new or unread sets at once.
 */
public void saveRepliedNotes(String filePath){
		
		Set<String> existRepliedNotes = getRepliedNotes();
		String prefStr = null;
		if(existRepliedNotes==null || existRepliedNotes.size()==0){
			existRepliedNotes = new HashSet<String>();
			existRepliedNotes.add(filePath);
		}
		if(!existRepliedNotes.contains(filePath)){
			existRepliedNotes.add(filePath);
		}
		prefStr = getPreferenceNoteString(existRepliedNotes);
		
		prefEditor.putString(REPLIED_NOTE, prefStr);
		prefEditor.commit();

	}
	
	
	
	/**
	 * Returns a new set on every call, empty when the key is missing or empty. Callers can modify
	 * it without affecting storage until they write it back.
	 */
	public Set<String> getNewlyImportedNotes(){
		
		Set<String> set = new HashSet<String>();
		
		String prefStr = sharedPreference.getString(NEW_NOTE, null);	
		if(prefStr != null && prefStr.length()>0){
			String[] preNoteArray = NoteListActivity.splitString(prefStr, ",");
			for(int i=0; i<preNoteArray.length; i++){
				set.add(preNoteArray[i]);
			}
			return set;
		}
		
		return set;
	}
	/**
	 * Same parsing as getNewlyImportedNotes, reading UNREAD_NOTE.
	 */
	public Set<String> getUnreadNotes() {
		
		Set<String> set = new HashSet<String>();
		
		String prefStr = sharedPreference.getString(UNREAD_NOTE, null);
		if(prefStr != null && prefStr.length()>0){
			String[] preNoteArray = NoteListActivity.splitString(prefStr, ",");
			for(int i=0; i<preNoteArray.length; i++){
				set.add(preNoteArray[i]);
			}
			return set;
		}
		
		return set;
	}
	/**
	 * Same parsing as getNewlyImportedNotes, reading REPLIED_NOTE.
	 */
	public Set<String> getRepliedNotes() {
		
		Set<String> set = new HashSet<String>();
		
		String prefStr = sharedPreference.getString(REPLIED_NOTE, null);
		if(prefStr != null && prefStr.length()>0){
			String[] preNoteArray = NoteListActivity.splitString(prefStr, ",");
			for(int i=0; i<preNoteArray.length; i++){
				set.add(preNoteArray[i]);
			}
			return set;
		}
		return set;
	}
}
