/*
 * Stand-in for the game's server (/services/molino/palabrear/...): a plain stand-in.
 * In memory; tokens never expire; words come from Debian's wspanish list (/usr/share/dict/spanish).
 * Every word it returns carries the two-character word code: who played it (0 opening, 1 requester,
 * 2 opponent) and its state (0 OK, 1 REPEATED, 2 WRONG).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class GameServer implements HttpHandler {

    static final String CUAICAP = "cuaicap";
    private static final String DEFAULT_AVATAR = "http://static.example/avatars/avatar_default.png";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static List<String> words;
    private static Set<String> normalized;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Long, Request> requests = new LinkedHashMap<>();
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextId;

    private static class User {
        String nick, pass, mail, idFacebook, avatar = DEFAULT_AVATAR, fechaAlta = now();
        final String sesion = UUID.randomUUID().toString().replace("-", "");
    }

    private static class Request {
        long id;
        int nivel, estado;
        String fecha = now(), solicitante, contrincante;
    }

    private static class Game {
        long id;
        Request solicitud;
        int ronda = 1;
        String fechaCreacion = now(), siguienteTurno, fechaFin, ganador, abandonedBy;
        final List<Map<String, Object>> moves = new ArrayList<>();
        final List<String> words = new ArrayList<>();
        final Map<String, Integer> points = new HashMap<>();
    }

    GameServer() {
        reset();
    }

    /** Forgets every account, request and game; only cuaicap stays. */
    public synchronized void reset() {
        users.clear();
        requests.clear();
        games.clear();
        User cuaicap = new User();
        cuaicap.nick = CUAICAP;
        users.put(CUAICAP, cuaicap);
    }

    /** Seeds an account as register would (the password in plain text). */
    public void addUser(String nick, String password, String mail) {
        addUser(nick, password, mail, null);
    }

    /** Seeds an account linked to a Facebook id. */
    public synchronized void addUser(String nick, String password, String mail, String idFacebook) {
        User user = new User();
        user.nick = nick;
        user.pass = password == null ? null : md5(password);
        user.mail = mail;
        user.idFacebook = idFacebook;
        users.put(nick.toLowerCase(), user);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/services/molino/[^/]+/", "");
        String[] parts = path.split("/");
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonNode body = bytes.length == 0 ? JSON.createObjectNode() : JSON.readTree(new String(bytes, StandardCharsets.UTF_8));
        Object[] answer = answer(exchange.getRequestMethod(), path, parts, body);
        byte[] out = answer.length > 1 ? (answer[1] instanceof String ? ((String) answer[1]).getBytes(StandardCharsets.UTF_8)
                : JSON.writeValueAsBytes(answer[1])) : new byte[0];
        StandInServer.send(exchange, (Integer) answer[0], "application/json; charset=utf-8", out);
    }

    /** The status code, then the answer's body (a JSON value or a plain string) if it has one. */
    private Object[] answer(String method, String path, String[] parts, JsonNode body) {
        if (path.startsWith("login/")) {
            User user = path.startsWith("login/facebook/") ? byFacebook(body.path("idFacebook").getTextValue())
                    : users.get(lower(body.path("user").getTextValue()));
            if (user == null || !path.startsWith("login/facebook/")
                    && (user.pass == null || !user.pass.equalsIgnoreCase(String.valueOf(body.path("pass").getTextValue())))) {
                return new Object[] {401};
            }
            return new Object[] {200, privateProfile(user)};
        }
        if (path.startsWith("usuario/forgetpass/")) {
            for (User user : users.values()) {
                if (parts[parts.length - 1].equalsIgnoreCase(user.mail)) {
                    return new Object[] {200};
                }
            }
            return new Object[] {404};
        }
        if (path.startsWith("comprobar/")) {
            return new Object[] {200, String.valueOf(users.containsKey(parts[parts.length - 1].toLowerCase()))};
        }
        if (path.startsWith("usuario/facebook/") || method.equals("POST") && parts.length == 2 && parts[0].equals("usuario")) {
            return register(body, path.startsWith("usuario/facebook/"));
        }
        User me = null;
        for (User user : users.values()) {
            if (user.sesion.equals(parts[parts.length - 1])) {
                me = user;
            }
        }
        if (me == null || me.nick.equals(CUAICAP)) {
            return new Object[] {401};
        }
        if (path.startsWith("usuario/10/publico/")) {
            User user = users.get(parts[3].toLowerCase());
            return user == null ? new Object[] {404} : new Object[] {200, publicProfile(user, me)};
        }
        if (path.startsWith("usuario/")) {
            if (body.has("pass")) {
                me.pass = body.get("pass").getTextValue();
            }
            if (body.has("avatar")) {
                me.avatar = body.get("avatar").getTextValue();
            }
            if (body.has("idFacebook")) {
                me.idFacebook = body.get("idFacebook").getTextValue();
            }
            return new Object[] {200, privateProfile(me)};
        }
        if (path.startsWith("usuarios/")) {
            List<Object> found = new ArrayList<>();
            for (JsonNode id : body) {
                User user = byFacebook(id.getTextValue());
                if (user != null && user != me) {
                    found.add(publicProfile(user, me));
                }
            }
            return new Object[] {200, found};
        }
        if (path.startsWith("ring/")) {
            return new Object[] {users.containsKey(lower(body.path("username").getTextValue())) ? 200 : 404};
        }
        if (path.startsWith("solicitud/random/")) {
            List<User> free = new ArrayList<>();
            for (User user : users.values()) {
                if (user != me && !user.nick.equals(CUAICAP) && !joined(me.nick, user.nick)) {
                    free.add(user);
                }
            }
            return free.isEmpty() ? new Object[] {204}
                    : new Object[] {200, json(newRequest(me, free.get(random.nextInt(free.size())), body.path("nivel").getIntValue(), 1))};
        }
        if (path.startsWith("solicitud/10/decidir/")) {
            Request request = requests.get(body.path("id").getLongValue());
            if (request == null || request.estado != 1 || !involves(request, me.nick)) {
                return new Object[] {404};
            }
            if (body.path("estado").getIntValue() != 2) {
                request.estado = 3;
                return new Object[] {204};
            }
            if (!request.contrincante.equals(me.nick)) {
                return new Object[] {404};
            }
            request.estado = 2;
            return new Object[] {200, json(newGame(request))};
        }
        if (path.startsWith("solicitud/")) {
            User opponent = users.get(lower(body.path("contrincante").getTextValue()));
            if (opponent == null || opponent == me) {
                return new Object[] {404};
            }
            if (joined(me.nick, opponent.nick)) {
                return new Object[] {406};
            }
            int nivel = body.path("nivel").getIntValue();
            if (opponent.nick.equals(CUAICAP)) {
                return new Object[] {200, json(newGame(newRequest(me, opponent, nivel, 2)))};
            }
            return new Object[] {200, json(newRequest(me, opponent, nivel, 1))};
        }
        if (path.startsWith("solicitudes/")) {
            List<Object> found = new ArrayList<>();
            for (Request request : requests.values()) {
                if (involves(request, me.nick) && String.valueOf(request.estado).equals(parts[2])) {
                    found.add(json(request));
                }
            }
            return new Object[] {200, found};
        }
        if (path.startsWith("partidas/")) {
            // The caller's open games, and the ended ones whose ids the phone still holds.
            Set<Long> held = new HashSet<>();
            for (JsonNode id : body) {
                held.add(id.getLongValue());
            }
            List<Object> found = new ArrayList<>();
            for (Game game : games.values()) {
                if (involves(game.solicitud, me.nick) && (game.ganador == null || held.contains(game.id))) {
                    found.add(json(game));
                }
            }
            return new Object[] {200, found};
        }
        Game game = parts.length > 3 && parts[parts.length - 2].matches("\\d+") ? games.get(Long.valueOf(parts[parts.length - 2])) : null;
        if (path.startsWith("movimiento/10/") && method.equals("POST")) {
            game = games.get(body.path("idPartida").getLongValue());
        }
        if (game == null || !involves(game.solicitud, me.nick)) {
            return new Object[] {404};
        }
        if (path.startsWith("partida/resumen/")) {
            return new Object[] {200, summary(game)};
        }
        if (path.startsWith("partida/10/resign/")) {
            if (game.ganador != null) {
                return new Object[] {403};
            }
            game.abandonedBy = me.nick;
            return new Object[] {200, addMove(game, me.nick, "", 0, false, true)};
        }
        if (path.startsWith("partida/")) {
            return new Object[] {200, json(game)};
        }
        if (path.startsWith("movimiento/10/last/")) {
            // The won and lost flags refer to the caller, as in the answer to the caller's own move.
            Map<String, Object> last = new LinkedHashMap<>(game.moves.get(game.moves.size() - 1));
            if (!me.nick.equals(last.get("userName"))) {
                last.put("partidaGanada", last.put("partidaPerdida", last.get("partidaGanada")));
            }
            return new Object[] {200, last};
        }
        if (game.ganador != null || !game.siguienteTurno.equals(me.nick)) {
            return new Object[] {403};
        }
        return new Object[] {200, play(game, me.nick, String.valueOf(body.path("palabraDevuelta").getTextValue()).trim().toLowerCase())};
    }

    private Object[] register(JsonNode body, boolean facebook) {
        String nick = body.path("nombreUsuario").getTextValue();
        String secret = body.path(facebook ? "idFacebook" : "pass").getTextValue();
        String mail = body.path("mail").getTextValue();
        int code = 0;
        if (nick == null || nick.isEmpty() || secret == null || secret.isEmpty() || !facebook && (mail == null || mail.isEmpty())) {
            code = 490;
        } else if (!facebook && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            code = 493;
        } else if (users.containsKey(nick.toLowerCase())) {
            code = 494;
        } else if (!facebook && users.values().stream().anyMatch(user -> mail.equalsIgnoreCase(user.mail))) {
            code = 495;
        } else if (nick.length() < 4 || nick.length() > 20) {
            code = 496;
        } else if (!nick.matches("[^\\s*/]+")) {
            code = 497;
        }
        if (code != 0) {
            return new Object[] {code};
        }
        addUser(nick, null, mail, facebook ? secret : null);
        User user = users.get(nick.toLowerCase());
        user.pass = facebook ? null : secret;
        return new Object[] {200, privateProfile(user)};
    }

    /** Checks the word typed against the game and adds its move and, against cuaicap, cuaicap's answer. */
    private Map<String, Object> play(Game game, String nick, String word) {
        words();
        int nivel = game.solicitud.nivel;
        String last = game.words.get(game.words.size() - 1).substring(2);
        String fixed = norm(last.substring(Math.max(0, last.length() - nivel)));
        Set<String> played = new HashSet<>();
        for (String coded : game.words) {
            played.add(norm(coded.substring(2)));
        }
        String plain = norm(word);
        int state = !plain.startsWith(fixed) || !normalized.contains(plain) ? 2 : played.contains(plain) ? 1 : 0;
        Map<String, Object> move = addMove(game, nick, side(game, nick) + state + word,
                state == 0 ? plain.length() - fixed.length() : 0, false, state != 0);
        if (state == 0 && game.solicitud.contrincante.equals(CUAICAP)) {
            String prefix = norm(word.substring(Math.max(0, word.length() - nivel)));
            played.add(plain);
            List<String> fits = new ArrayList<>();
            for (String candidate : words) {
                String norm = norm(candidate);
                if (norm.length() > Math.max(2, prefix.length()) && norm.startsWith(prefix) && !played.contains(norm)
                        && (fits.isEmpty() || candidate.length() <= fits.get(0).length())) {
                    if (!fits.isEmpty() && candidate.length() < fits.get(0).length()) {
                        fits.clear();
                    }
                    fits.add(candidate);
                }
            }
            if (fits.isEmpty()) {
                addMove(game, CUAICAP, "", 0, false, true);
            } else {
                List<String> followable = new ArrayList<>();
                for (String fit : fits) {
                    if (followable(fit, nivel)) {
                        followable.add(fit);
                    }
                }
                if (!followable.isEmpty()) {
                    fits = followable;
                }
                String answer = fits.get(random.nextInt(fits.size()));
                addMove(game, CUAICAP, "20" + answer, norm(answer).length() - prefix.length(), false, false);
            }
        }
        return move;
    }

    private Map<String, Object> addMove(Game game, String author, String coded, int points, boolean won, boolean lost) {
        String other = game.solicitud.solicitante.equals(author) ? game.solicitud.contrincante : game.solicitud.solicitante;
        int count = game.words.size();
        List<String> before = new ArrayList<>();
        for (int i = count - 2; i >= 0 && i >= count - 3; i--) {
            before.add(game.words.get(i));
        }
        game.points.merge(author, points, Integer::sum);
        game.ronda = Math.max(1, (game.moves.size() + 1) / 2);
        Map<String, Object> move = new LinkedHashMap<>();
        move.put("id", ++nextId);
        move.put("idPartida", game.id);
        move.put("userName", author);
        move.put("palabraDada", count == 0 ? null : game.words.get(count - 1));
        move.put("palabraDevuelta", coded);
        move.put("palabrasAnteriores", before);
        move.put("totalPuntos", game.moves.isEmpty() ? -1 : points);
        move.put("puntosUsuario", game.points.getOrDefault(author, 0));
        move.put("puntosOponente", game.points.getOrDefault(other, 0));
        move.put("partidaGanada", won);
        move.put("partidaPerdida", lost);
        move.put("nivel", game.solicitud.nivel);
        move.put("estado", coded.length() > 1 ? coded.charAt(1) - '0' : 0);
        move.put("ronda", game.ronda);
        move.put("fecha", now());
        game.moves.add(move);
        if (!coded.isEmpty()) {
            game.words.add(coded);
        }
        game.siguienteTurno = other;
        if (won || lost) {
            game.ganador = won ? author : other;
            game.fechaFin = now();
        }
        return move;
    }

    private Request newRequest(User from, User to, int nivel, int estado) {
        Request request = new Request();
        request.id = ++nextId;
        request.nivel = nivel == 2 ? 2 : 1;
        request.estado = estado;
        request.solicitante = from.nick;
        request.contrincante = to.nick;
        requests.put(request.id, request);
        return request;
    }

    /** Whether some list word can follow this one on the app's keyboard, which disables the word's other letters. */
    private static boolean followable(String word, int nivel) {
        String letters = norm(word);
        String fixed = letters.substring(Math.max(0, letters.length() - nivel));
        for (String next : normalized) {
            if (next.length() > fixed.length() && next.startsWith(fixed) && next.substring(fixed.length()).chars()
                    .noneMatch(c -> letters.indexOf(c) >= 0 && fixed.indexOf(c) < 0)) {
                return true;
            }
        }
        return false;
    }

    /** The requester moves first; the opening word is the opponent's. */
    private Game newGame(Request request) {
        Game game = new Game();
        game.id = ++nextId;
        game.solicitud = request;
        List<String> list = words();
        String opening;
        do {
            opening = list.get(random.nextInt(list.size()));
        } while (opening.length() < 4 || opening.length() > 6 || !followable(opening, request.nivel));
        addMove(game, request.contrincante, "00" + opening, 0, false, false);
        games.put(game.id, game);
        return game;
    }

    private Map<String, Object> summary(Game game) {
        Map<String, Object> best = bestWord(null, null, 0);
        Map<String, Object> longest = best;
        List<String> coded = new ArrayList<>(game.words);
        for (Map<String, Object> move : game.moves.subList(1, game.moves.size())) {
            String word = (String) move.get("palabraDevuelta");
            if (word.startsWith("0", 1)) {
                if ((Integer) move.get("totalPuntos") > (Integer) best.get("puntos")) {
                    best = bestWord((String) move.get("userName"), word.substring(2), (Integer) move.get("totalPuntos"));
                }
                if (word.length() - 2 > ((String) longest.get("palabra")).length()) {
                    longest = bestWord((String) move.get("userName"), word.substring(2), (Integer) move.get("totalPuntos"));
                }
            }
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("usuarioInicial", game.solicitud.solicitante);
        summary.put("palabraMejor", best);
        summary.put("palabraMasLarga", longest);
        summary.put("movimientos", coded);
        return summary;
    }

    private static Map<String, Object> bestWord(String nick, String word, int points) {
        Map<String, Object> best = new LinkedHashMap<>();
        best.put("usuario", nick == null ? "" : nick);
        best.put("palabra", word == null ? "" : word);
        best.put("puntos", points);
        return best;
    }

    private Map<String, Object> privateProfile(User user) {
        Map<String, Object> profile = stats(user, null);
        profile.put("sesion", user.sesion);
        profile.put("mail", user.mail);
        profile.put("fechaAlta", user.fechaAlta);
        profile.put("idFacebook", user.idFacebook);
        profile.put("puntuacionGeneral", profile.get("puntuacionJuego"));
        profile.put("palabraObsesivaCompulsiva", profile.remove("poc"));
        profile.put("palabrasUnicas", Integer.valueOf((String) profile.remove("pu")));
        profile.put("palabrasExclusivas", Integer.valueOf((String) profile.remove("pux")));
        profile.put("comodinesGeneral", 0);
        profile.put("comodinesJuego", 0);
        return profile;
    }

    private Map<String, Object> publicProfile(User user, User me) {
        Map<String, Object> profile = stats(user, null);
        Map<String, Object> against = stats(user, me.nick);
        for (String count : new String[] {"partidasTotal", "partidasGanadas", "partidasAbandonadas"}) {
            profile.put(count + "ConContrincante", against.get(count));
        }
        int position = 1;
        for (User other : users.values()) {
            if ((Integer) stats(other, null).get("puntuacionJuego") > (Integer) profile.get("puntuacionJuego")) {
                position++;
            }
        }
        profile.put("posicionRanking", String.valueOf(position));
        return profile;
    }

    /** Counts from the stored games: finished, won and given up games (against vs only, if given), points and words. */
    private Map<String, Object> stats(User user, String vs) {
        int total = 0, won = 0, abandoned = 0, points = 0, exclusive = 0;
        Map<String, Integer> mine = new HashMap<>();
        Map<String, Set<String>> authors = new HashMap<>();
        for (Game game : games.values()) {
            boolean joins = involves(game.solicitud, user.nick) && (vs == null || involves(game.solicitud, vs));
            if (joins && game.ganador != null) {
                total++;
                won += user.nick.equals(game.ganador) ? 1 : 0;
                abandoned += user.nick.equals(game.abandonedBy) ? 1 : 0;
            }
            for (Map<String, Object> move : game.moves.subList(1, game.moves.size())) {
                String word = (String) move.get("palabraDevuelta");
                if (word.startsWith("0", 1)) {
                    authors.computeIfAbsent(norm(word.substring(2)), w -> new HashSet<>()).add((String) move.get("userName"));
                    if (user.nick.equals(move.get("userName"))) {
                        points += (Integer) move.get("totalPuntos");
                        mine.merge(norm(word.substring(2)), 1, Integer::sum);
                    }
                }
            }
        }
        String poc = null;
        for (Map.Entry<String, Integer> word : mine.entrySet()) {
            poc = poc == null || word.getValue() > mine.get(poc) ? word.getKey() : poc;
            exclusive += authors.get(word.getKey()).size() == 1 ? 1 : 0;
        }
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("nick", user.nick);
        profile.put("avatar", user.avatar);
        profile.put("nivelGeneral", String.valueOf(1 + points / 100));
        profile.put("nivelJuego", String.valueOf(1 + points / 100));
        profile.put("puntuacionJuego", points);
        profile.put("partidasTotal", total);
        profile.put("partidasGanadas", won);
        profile.put("partidasAbandonadas", abandoned);
        profile.put("poc", poc);
        profile.put("pu", String.valueOf(mine.size()));
        profile.put("pux", String.valueOf(exclusive));
        return profile;
    }

    private Map<String, Object> json(Request request) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", request.id);
        json.put("fecha", request.fecha);
        json.put("nivel", request.nivel);
        json.put("estado", request.estado);
        json.put("solicitante", request.solicitante);
        json.put("contrincante", request.contrincante);
        json.put("solicitanteAvatar", users.get(request.solicitante.toLowerCase()).avatar);
        json.put("contrincanteAvatar", users.get(request.contrincante.toLowerCase()).avatar);
        return json;
    }

    private Map<String, Object> json(Game game) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", game.id);
        json.put("solicitud", json(game.solicitud));
        json.put("ronda", game.ronda);
        json.put("fechaCreacion", game.fechaCreacion);
        json.put("siguienteTurno", game.siguienteTurno);
        json.put("modo", "normal");
        json.put("fechaFin", game.fechaFin);
        json.put("ganador", game.ganador);
        return json;
    }

    /** An open request or game already joins the two players. */
    private boolean joined(String a, String b) {
        for (Request request : requests.values()) {
            if (request.estado == 1 && involves(request, a) && involves(request, b)) {
                return true;
            }
        }
        for (Game game : games.values()) {
            if (game.ganador == null && involves(game.solicitud, a) && involves(game.solicitud, b)) {
                return true;
            }
        }
        return false;
    }

    private static boolean involves(Request request, String nick) {
        return request.solicitante.equals(nick) || request.contrincante.equals(nick);
    }

    private static String side(Game game, String nick) {
        return game.solicitud.solicitante.equals(nick) ? "1" : "2";
    }

    private User byFacebook(String idFacebook) {
        for (User user : users.values()) {
            if (idFacebook != null && idFacebook.equals(user.idFacebook)) {
                return user;
            }
        }
        return null;
    }

    /** Lower case without accent marks (ñ stays). */
    static String norm(String word) {
        String nfc = Normalizer.normalize(word.toLowerCase(), Normalizer.Form.NFC).replace('ñ', '\u0001');
        return Normalizer.normalize(nfc, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('\u0001', 'ñ');
    }

    private static synchronized List<String> words() {
        if (words == null) {
            try {
                words = Files.readAllLines(Paths.get("/usr/share/dict/spanish"), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            normalized = new HashSet<>();
            for (String word : words) {
                normalized.add(norm(word));
            }
        }
        return words;
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
