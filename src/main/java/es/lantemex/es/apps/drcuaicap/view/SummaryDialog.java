/*
 * Shows an end-of-game summary dialog with two highlighted words, each with its points and user,
 * above a list driven by a WordsAdapter. The three setters only store values in fields, because
 * the views do not exist yet. onCreateView later inflates the layout and copies those values into
 * the TextViews. So setAdapter, setLongestWord and setBestWord must all be called before the
 * dialog is shown.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.adapter.WordsAdapter;
import es.lantemex.es.apps.drcuaicap.bean.BestWordBean;

public class SummaryDialog extends DialogFragment {
    private TextView longest;
    private TextView longestPoints;
    private TextView longestUsername;
    private TextView mvw;
    private TextView mvwPoints;
    private TextView mvwUsername;
    private String longestWord;
    private int longestWordPoints;
    private String longestWordUsername;
    private String mvwWord;
    private int mvwWordPoints;
    private String mvwWordUsername;
    private View v;
    private ListView lv;
    private WordsAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Recreated by the system without what the setters gave: nothing to show.
		if (this.adapter == null) {
			setShowsDialog(false);
			dismiss();
			return null;
		}
		v = inflater.inflate(R.layout.dialog_summary, container,
		        false);
		// Runs inside onCreateView, before DialogFragment puts the returned view into the dialog,
		// which is the point where window features can still be requested.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		this.lv=this.v.findViewById(R.id.lv_words);
		
		this.mvw=this.v.findViewById(R.id.tv_mvw);
		this.mvwPoints=this.v.findViewById(R.id.tv_points_mvw_value);
		this.mvwUsername=this.v.findViewById(R.id.tv_username_mvw_value);
		
		this.longest=this.v.findViewById(R.id.tv_longest_word);
		this.longestPoints=this.v.findViewById(R.id.tv_longest_word_value);
		this.longestUsername=this.v.findViewById(R.id.tv_username_longest_value);
        
		
		this.mvw.setText(this.mvwWord);
		this.mvwPoints.setText(String.valueOf(this.mvwWordPoints));
		this.mvwUsername.setText(this.mvwWordUsername);
		
		this.longest.setText(this.longestWord);
		this.longestPoints.setText(String.valueOf(this.longestWordPoints));
		this.longestUsername.setText(this.longestWordUsername);
		
		
		// The adapter is attached on each onCreateView, so a rebuilt view gets the same adapter
		// instance the caller supplied.
		this.lv.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();

        
		return this.v;

    }
    
    
    public void setAdapter(WordsAdapter adapter){
    	this.adapter=adapter;
    }
    
    public void setLongestWord(BestWordBean longestWord){
    	// The three values are copied out when this is called, so later changes to the bean are
    	// not shown. A null bean throws before any field changes.
    	this.longestWord=longestWord.getPalabra();
    	this.longestWordPoints=longestWord.getPuntos();
    	this.longestWordUsername=longestWord.getUsuario();
    	
    	
    }
    
    /**
     * Fills the mvw fields the same way setLongestWord fills the longest-word fields; the two are
     * independent and can be called in either order.
     */
    public void setBestWord(BestWordBean bestWord){
    	this.mvwWord=bestWord.getPalabra();
    	this.mvwWordPoints=bestWord.getPuntos();
    	this.mvwWordUsername=bestWord.getUsuario();
    }
}
