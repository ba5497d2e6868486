package es.lantemex.es.apps.drcuaicap.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.DefinitionsBean;
import es.lantemex.es.apps.drcuaicap.bean.PuntosBean;

import java.util.List;

/**
 * Shows a word, its lema in parentheses, and a list of definitions. setDefinitions must be called
 * before showing; without definitions the dialog closes at once.
 */
public class InfoWordDialog extends DialogFragment {

	DefinitionsBean definitions;
	List<PuntosBean> puntos;
	String word;

	ListView lvDefinitions;
	TextView tvWord;
	TextView tvLema;

	View view;

	public void setWord(String word) {
		this.word = word;
	}

	public void setPuntos(List<PuntosBean> puntos) {
		this.puntos = puntos;
	}

	public void setDefinitions(DefinitionsBean definitions) {
		this.definitions = definitions;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated by the system without what the setters gave: nothing to show.
		if (definitions == null) {
			setShowsDialog(false);
			dismiss();
			return null;
		}
		View v = inflater.inflate(R.layout.dialog_info_word, container, true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		lvDefinitions = v.findViewById(R.id.lv);
		// One row per definition string, using the platform's simple_list_item_1 row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1,
				definitions.getDefinitions());
		lvDefinitions.setAdapter(adapter);

		tvLema = v.findViewById(R.id.tv_lema);
		// For a lema of "casa", the label reads "(casa)".
		tvLema.setText("(" + definitions.getLema() + ")");

		tvWord = v.findViewById(R.id.tv_word);
		tvWord.setText(word);

		return v;
	}

}
