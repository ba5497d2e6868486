package es.lantemex.es.apps.drcuaicap;

/**
 * Interface for activities that set up their views in initView
 *
 */
public interface CuaicapActivity {

	/**
	 * Called from onCreate after setContentView. Implementations look up views, so the layout must
	 * be set first.
	 */
	void initView();
}
