package es.lantemex.es.apps.drcuaicap.utils;

import android.content.Context;

import es.lantemex.es.apps.drcuaicap.R;

import java.util.Random;

/*
 * Class that returns a random quote wherever cuaicap is mentioned
 * This classis an utility and must remain without implements
 */
public abstract class FrasesCuaicap {

	/* Cuaicap utils */
	private final static Random rgenerator = new Random();

	/* Returns a random rejected message */
	public static String getRejectedRequest(Context context) {
		// Arrays are read from resources on every call, so they follow the current configuration.
		String[] myString = context.getResources().getStringArray(R.array.request_rejected);
		// Each getter picks one entry uniformly from its string-array resource; with 5 entries
		// nextInt(5) gives 0 to 4, always a valid index.
		return myString[rgenerator.nextInt(myString.length)];
	}

	/* Returns a random login message */
	public static String getLogin(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.cuaicap_login);
		// An empty array makes nextInt throw IllegalArgumentException, so every array used in this
		// class must hold at least one entry.
		return myString[rgenerator.nextInt(myString.length)];
	}

	/* Returns a random phrase cuaicap pronounces his word */
	public static String getCuaicapSaidWord(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.cuaicap_says_his_word);
		return myString[rgenerator.nextInt(myString.length)];
	}

	/* Cuaicap says the word you must use */
	public static String getNormalWord(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.cuaicap_says_your_word);
		return myString[rgenerator.nextInt(myString.length)];
	}

	/* Cuaicap says you must use a short word */
	public static String getShortWord(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.cuaicap_says_your_short_word);
		return myString[rgenerator.nextInt(myString.length)];
	}

	/* Cuaicap says you must use a long word */
	public static String getLongWord(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.cuaicap_says_your_long_word);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap says you shouldn't repeat a word */
	public static String getUserRepeatedWord(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_repeated_word);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap says the word you used is wrong */
	public static String getUserWrongWord(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_wrong_word);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap congratulates user for last game */
	public static String getUserWonCuaicap(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_won_cuaicap);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap congratulates user for last game */
	public static String getUserWon(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_won);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap chittchat with user for last game */
	public static String getUserLostCuaicap(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_lost_cuaicap);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap chittchat with user for last game */
	public static String getUserLost(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_lost);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap is waiting for last game between cuaicap and opponent */
	public static String getCuaicapWaiting(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.cuaicap_waiting);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap says the opponent is waiting */
	public static String getOpponentWaiting(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.opponent_waiting);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap is waiting for last game between opponent and user */
	public static String getUserWaiting(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_waiting);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap chit-chat about someone challenging you */
	public static String getSomeoneChallengeYou(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.someone_challenged_you);
		return myString[rgenerator.nextInt(myString.length)];
	}
	
	/* Cuaicap waiting for user reply */
	public static String getUserWaitingReplyGame(Context context) {
		String[] myString = context.getResources().getStringArray(R.array.user_waiting_game);
		return myString[rgenerator.nextInt(myString.length)];
	}

	
}
