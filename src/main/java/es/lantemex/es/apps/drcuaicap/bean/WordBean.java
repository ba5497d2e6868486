/*
 * Holds one word with its score, a placement kind, a check state and an animation flag; every
 * field is set by a constructor or setter and read back by a getter, with no validation.
 */
package es.lantemex.es.apps.drcuaicap.bean;

public class WordBean {

    public enum TypeWord {START, LEFT, RIGHT, CENTER}

    public enum StateWord {OK, REPEATED, WRONG}

    private String word;
    /**
     * Score for the word; the constructors that take no score store -1 instead.
     */
    private int points;
    private TypeWord type;
    private StateWord state;
    private boolean animate;

    /**
     * Starts as an empty word with score -1, kind START, state OK and no animation.
     */
    public WordBean() {
        word = "";
        points = -1;
        type = TypeWord.START;
        state = StateWord.OK;
        animate = false;
    }

    /**
     * The score stays -1 here, so getPoitns returns -1 until setPoints is called.
     */
    public WordBean(String wordC, TypeWord typeC) {
        this.word = wordC;
        this.points = -1;
        this.type = typeC;
        state = StateWord.OK;
        animate = false;
    }

    public WordBean(String wordC, TypeWord typeC, int pointsC) {
        this.word = wordC;
        this.points = pointsC;
        this.type = typeC;
        state = StateWord.OK;
        animate = false;
    }

    /**
     * Only this and the five-argument constructor let the caller choose the state; animation still
     * starts off here.
     */
    public WordBean(String wordC, TypeWord typeC, StateWord stateC, int pointsC) {
        this.word = wordC;
        this.points = pointsC;
        this.type = typeC;
        this.state = stateC;
        animate = false;
    }

    public WordBean(String wordC, int pointsC, TypeWord typeC, StateWord stateC, boolean animateC) {
        this.word = wordC;
        this.points = pointsC;
        this.type = typeC;
        this.state = stateC;
        this.animate = animateC;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setState(StateWord estadoC) {
        this.state = estadoC;
    }

    public StateWord getState() {
        return state;
    }

    public TypeWord getType() {
        return type;
    }

    public void setType(TypeWord typeC) {
        this.type = typeC;
    }

    public int getPoitns() {
        return points;
    }

    public String getWord() {
        return word;
    }

    public void setPoints(int pointsC) {
        this.points = pointsC;
    }

    public void setWord(String palabraC) {
        this.word = palabraC;
    }

}
