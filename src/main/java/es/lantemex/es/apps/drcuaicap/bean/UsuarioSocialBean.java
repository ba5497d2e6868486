/*
 * Pairs a social-account id with a username, both mapped as nullable OrmLite database fields and
 * read or written only through plain getters and setters.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import com.j256.ormlite.field.DatabaseField;

public class UsuarioSocialBean {

    @DatabaseField(canBeNull = true)
    private String idSocial;

    @DatabaseField(canBeNull = true)
    private String username;

    public void setIdSocial(String idSocial) {
        this.idSocial = idSocial;
    }

    public String getIdSocial() {
        return idSocial;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

}
