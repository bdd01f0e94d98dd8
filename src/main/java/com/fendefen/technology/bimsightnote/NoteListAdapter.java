/*
 * Builds list rows from maps holding guid, title, firstComment and lastDate, styling each row from
 * state read off the owning NoteListActivity. Positions reported by ProjectsGroup become
 * project-name header rows. The activity's new, unread and replied position lists and its current
 * file name decide font weight and colors. The context must be a NoteListActivity, as getView
 * casts it.
 */
package com.fendefen.technology.bimsightnote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteListAdapter extends BaseAdapter{

	ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
	Context c;
	ProjectsGroup PG;
	int projectNameBackground;
	int repliedNoteColor;
	int newNoteColor;
	int newNoteBackgroundColor;
	int currentOpenNoteColor;

	public NoteListAdapter(Context c, ArrayList<HashMap<String, String>> mapList) {
		projectNameBackground = Color.rgb(89, 89, 89);
		repliedNoteColor = Color.rgb(169, 169, 169);
		newNoteColor = Color.WHITE;
		newNoteBackgroundColor = Color.rgb(169, 169, 169);
		currentOpenNoteColor = Color.parseColor("#4399ee");

		this.c = c;
		this.mapList = mapList;
		PG = new ProjectsGroup(c);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call instead of reusing v, so no colors or visibility
		// from an earlier position carry over.
		v = inflater.inflate(R.layout.custom_row_view, null);

		TextView title = (TextView) v.findViewById(R.id.title_list);
		TextView fComment = (TextView) v.findViewById(R.id.first_comment_list);
		TextView lDate = (TextView) v.findViewById(R.id.last_date_list);

		TableLayout tl = (TableLayout)v.findViewById(R.id.custom_row_tablelayout);

		HashMap<String, String> map = mapList.get(position);
		String fileName = map.get("guid");
		String currentFP = ((NoteListActivity)c).currentFileName;

		title.setText(map.get("title"));
		fComment.setText(map.get("firstComment"));
		lDate.setText(map.get("lastDate"));

		// Header positions come back as strings and are parsed here; a value that is not an
		// integer throws NumberFormatException.
		String[] pgArray = PG.getPGPosition();
		ArrayList<Integer> pgList = new ArrayList<Integer>();

		// Rows at project group positions are shown as project name headers
		for(int i=0; i<pgArray.length; i++){
			int pgPosition = Integer.parseInt(pgArray[i]);
			pgList.add(pgPosition);
			// The check runs after each add, so a row becomes a header once its position is in the
			// list. For example, with positions {0, 5}, rows 0 and 5 get the dark background and
			// hide their comment and date.
			if(pgList.contains(position)){
				title.setBackgroundColor(projectNameBackground);
				title.setTextColor(Color.WHITE);
				fComment.setVisibility(View.GONE);
				lDate.setVisibility(View.GONE);
			}
		}
			
			List<Integer> newNotes = ((NoteListActivity)c).newNotesP;
			List<Integer> unreadNotes  = ((NoteListActivity)c).unreadNotesP;
			List<Integer> repliedNotes = ((NoteListActivity)c).repliedNotesP;
			
			if(unreadNotes != null && unreadNotes.contains(position)){
				title.setTypeface(null, Typeface.BOLD);
				fComment.setTypeface(null, Typeface.BOLD);
				lDate.setTypeface(null, Typeface.BOLD);
				
			}
			// These checks run in order and later ones win. A row in both the new and replied
			// lists ends with a white background and gray text, and the current-file check below
			// overrides the background again.
			if(newNotes != null && newNotes.contains(position)){
				tl.setBackgroundColor(newNoteBackgroundColor);
				title.setTextColor(newNoteColor);
				fComment.setTextColor(newNoteColor);
				lDate.setTextColor(newNoteColor);
			}
			if(repliedNotes !=null && repliedNotes.contains(position)){
				tl.setBackgroundColor(Color.WHITE);
				title.setTextColor(repliedNoteColor);
				fComment.setTextColor(repliedNoteColor);
				lDate.setTextColor(repliedNoteColor);
			}
			
			// The row's guid is compared with the activity's currentFileName to highlight the open
			// note in blue.
			if(fileName !=null && (currentFP != null && currentFP.equals(fileName))){
				tl.setBackgroundColor(currentOpenNoteColor);
			}
		return v;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
