package cyvirex.uis.edu.co.model;

import app.search.filter.SearchItem;

/**
 * Representa una nota libre con texto e información complementaria.
 */
public class Note implements SearchItem {
    private Integer id; // Identificador de la nota libre
    private String text; // Texto principal de la nota
    private String extra; // Información complementaria de la nota

    /**
     * Obtiene el texto de la nota para representarla en controles.
     * @return texto de la nota.
     */
    @Override
    public String getText() {
        // The text is returned as is, so a Note without text yields null here.
        return this.text;
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Define text.
     * @param text nuevo valor de text.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define extra.
     * @param extra nuevo valor de extra.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Obtiene extra.
     * @return extra obtenido.
     */
    public String getExtra() {
        // A null extra is replaced by an empty string and stored, so callers never get null and
        // later calls return the same value.
        if(this.extra==null){
            this.extra="";
        }
        return extra;
    }
}
