/*
 * Maps special words to fixed quotes held in a static map that is filled on first use. getQuote
 * strips accent marks through MolinoUtils, lowercases the word and looks it up exactly.
 * initializeQuotes puts every entry. Words without an entry give null.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import es.lantemex.apps.lib.MolinoUtils;

import java.util.HashMap;

public abstract class NanoFrases {

	/**
	 * Shared by all callers. Its only writer is initializeQuotes, so it stays empty until that
	 * runs.
	 */
	private static HashMap<String, String> quotes = new HashMap<String, String>();
	
	/* Returns particular quote depending on the entered word */
	public static String getQuote(String word) {
		
		// An empty map is taken to mean not yet loaded. Nothing here ever removes entries, so once
		// filled, later calls skip loading.
		if (quotes.size() <= 0) {
			initializeQuotes();
		}

		// The lookup is exact: "lunar" finds its own entry rather than "luna", and a prefix or
		// variant of a key gets null. Lowercasing happens after removeAccentMark, so mixed-case
		// input reaches the lowercase keys only when that call leaves its letters as they are.
		return quotes.get(MolinoUtils.removeAccentMark(word).toLowerCase());
		
	}
	
	/**
	 * Public and repeatable: calling it again overwrites each key with the same value, so the map
	 * keeps its 34 entries. Keys must be written in the lowercase form getQuote builds; a key
	 * containing capitals could never be reached.
	 */
	public static void initializeQuotes() {
		// Values contain U+FFFD characters and are returned exactly as written; no text processing
		// happens after the lookup.
		quotes.put("adolfin", "Se\ufffdorita, me pondr\ufffd celoso si contin\ufffda nombrando al pajarraco ese y no piensa m\ufffds en m\ufffd!");
		
		quotes.put("alma", "Un muchacho argentino me ha dicho que la suya ha estado buscando la de usted toda su vida... No le trastabille sus planes, vaya y quede con \ufffdl para unos zumos de cebada...");
		quotes.put("amor", "\ufffdQu\ufffds es amor?, le preguntas mientras clavas en su pupila tu pupila marr\ufffdn... \ufffdQu\ufffd es amor? \ufffdY t\ufffd se lo preguntas?... Amor sos vos");
		quotes.put("argentina", "Por lo que veo muchacha, usted s\ufffd que sabe de lo que habla. Se est\ufffd acercando a conseguir un viaje a esa hermosa tierra");

		// These two keys differ only by a trailing U+FFFD character in the second, so they are
		// separate entries. Whether any input reaches the second depends on what removeAccentMark
		// returns.
		quotes.put("asdfghjkl", "A pesar de la riqueza del espa\ufffdol, lo que el se\ufffdorito argentino siente por usted es imposible de definir. Pero existe una palabra oculta que s\ufffdlo ustedes dos conocen, que se acerca sutilmente.");
		quotes.put("asdfghjkl\ufffd", "\ufffdC\ufffdmo no amarla se\ufffdorita? Es usted un encanto, normal que aquel muchacho est\ufffd cada d\ufffda m\ufffds enamorado de usted.");
		
		quotes.put("beso", "\ufffdHace falta explicarle lo que dar\ufffda \ufffdl por uno suyo?");
		quotes.put("buongiorno", "\ufffdRecuerda usted qui\ufffdn sol\ufffda despertarla as\ufffd todas las ma\ufffdanas?");
		quotes.put("cerveza", "No se me distraiga, si est\ufffd pensando en cerveza piense tambi\ufffdn en el argentino. Est\ufffdn ustedes dos conectados, el lo sabr\ufffd, se lo aseguro. Pero ojo! Que usted a\ufffdn le debe unas cuantas");
		quotes.put("corazon", "Eso es una riqueza que no se vende ni se compra, pero s\ufffd que se regala. Espero que disfrute de los suyos, con el que naci\ufffd, y el que el argentino le regal\ufffd.");
		// Values are plain strings without format placeholders, so callers can show them directly.
		quotes.put("cosas", "Mmmmm... Cosas... Things... Little Things... '... And I'm in love with you, and all these little things... You're perfect to me'");
		quotes.put("croquetas", "Me han dicho que el argentino las hace divinamente, \ufffdno es as\ufffd hermosa dama?");
		quotes.put("destino", "\ufffdCree usted en el destino? Yo no creo que la casualidad se la que la haya puesto en la vida de \ufffdl...");
		quotes.put("diosa", "\ufffdPor afrodita! Usted s\ufffd que es una verdadera diosa, me dijeron que \ufffdl le ha hecho un monumento a usted... Est\ufffd dentro del coraz\ufffdn del \ufffdl...");
		quotes.put("dormir", "Dormir! \ufffdl no quiere dormir... Sabe usted por donde voy, \ufffdno?... He don't wanna miss a thing...");
		quotes.put("enana", "As\ufffd la llama \ufffdl a usted, cuando las verdaderas palabras que desea decir se quedan cortas, fijese bien... Siempre va acompa\ufffdada de una gran sonrisa que sale de su coraz\ufffdn");
		quotes.put("encantar", "\ufffdl est\ufffd 'encantado' con usted, no lo olvide nunca, eso s\ufffd que es amor!");
		quotes.put("estrella", "\ufffdl ama las estrellas... Se sienta a verlas, y lleno de amor piensa que est\ufffd donde est\ufffd, usted est\ufffd bajo ese mismo manto y una sonrisa llena de amor se escapa de sus labios...");
		quotes.put("hermosa", "Se\ufffdorita, no puede usted usar adjetivos propios de usted para este juego, no intente sacar provecho de sus atributos!");
		quotes.put("hermosura", "No hay m\ufffds hermosa que la suya, cada detalle de usted es la definici\ufffdn propia de la hermosura. Que no lo digo yo, me lo ha confesado \ufffdl...");
		// Keys need not stay in alphabetical order, since the HashMap ignores insertion order.
		quotes.put("fulanito", "Ese nombre me recuerda a una persona que est\ufffd loca y perdidamente enamorado de usted, \ufffdle conoce?");
		quotes.put("jupiter", "Hay canciones que dicen tanto de lo que \ufffdl siente por usted que ha estado votando para que sean top ten en todas las listas del universo, J\ufffdpiter se resisti\ufffd, pero al final tambi\ufffdn lo logr\ufffd... Por usted...");
		quotes.put("luna", "\ufffdl le prometi\ufffd la luna, y cuando el amor es verdadero nada es imposible. \ufffdl la ama como jam\ufffds antes lo ha hecho, debe saberlo");
		quotes.put("lunar", "Y fue rodearla con sus brazos, sentir su lunar en la nuca, escondido bajo su cabello, y saber que es all\ufffd donde \ufffdl pertenece, junto a ella...");
		quotes.put("luz", "Usted es la luz que ilumina su vida, su coraz\ufffdn, por favor, no deje nunca de hacerlo. El camino es muy oscuro...");
		quotes.put("mirada", "Nada transmite m\ufffds que su mirada, para \ufffdl toda su vida cobr\ufffd sentido al mirarle a los ojos...");
		quotes.put("mogolloamo", "Para aquellas veces en las que amar infinitamente no es suficiente... \ufffdl la mogolloama");
		quotes.put("nacionalidad", "Me ha contado un pajarito que est\ufffd usted optando por la nacionalidad Argentina... Si le dice a nuestro amigo que es una fan\ufffdtica del Chimichurri, que es hincha de River Plate y que tiene muchas ganas de conocer Puerto Madero, seguro que consigue muchos puntos m\ufffds.");
		quotes.put("nano", "Mmm... Dicen que los buenos perfumes vienen en frascos peque\ufffdos... Y usted se\ufffdorita muy grande no es... \ufffdLo capta?");
		quotes.put("nanobirmana", "Hay un remoto lugar donde se encuentra la princesa, futura reina, m\ufffds hermosa del universo. Usted lo conoce muy bien... Ustes es la nano princesa de Birmania");
		quotes.put("piti", "\ufffdEs verdad aquello que dicen los entendidos acerca de que el mejor lugar para fumar un cigarrillo es un poblado llamado Fuenlabrada?");
		quotes.put("princesa", "Usted es su princesa, su reina, su vida, el descubri\ufffd que nada es imposible para hacerla a usted feliz, cuando el coraz\ufffdn de \ufffdl s\ufffdlo tiene amor hacia usted...");
		quotes.put("sonrisa", "Usted le sonri\ufffd a \ufffdl... Fin");
		// Adding a word means adding another put here, with a lowercase key in the form getQuote
		// looks up.
		quotes.put("taxi", "Ups! Usted quiere un abrazo, no se me haga la remolona, ya mismo se lo dir\ufffd a \ufffdl, para que le d\ufffd un abrazo lleno de amor como jam\ufffds antes usted lo habr\ufffd sentido");
		
	}
	
	
}
