package cyvirex.uis.edu.co.model;

import app.search.filter.SearchItem;

/**
 * Representa un curso con sus créditos.
 */
public class Course implements SearchItem {
    private Integer id; // Identificador del curso
    private String name; // Nombre del curso
    private Integer credits; // Créditos del curso
    private Integer semester; // Semestre asociado al curso

    /**
     * Construye la representación textual mostrada en controles.
     * @return texto con nombre, id y créditos.
     */
    @Override
    public String getText() {
        // String concatenation prints missing fields as "null". For example, name "Calculo", id 7
        // and credits 4 give "Calculo(7)- 4 créditos".
        return name + "(" + id + ")- " + credits + " créditos";
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Define name.
     * @param name nuevo valor de name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define credits.
     * @param credits nuevo valor de credits.
     */
    public void setCredits(Integer credits) {
        this.credits = credits;
    }

    /**
     * Obtiene name.
     * @return name obtenido.
     */
    public String getName() {
        return name;
    }

    /**
     * Define semester.
     * @param semester nuevo valor de semester.
     */
    public void setSemester(Integer semester) {
        this.semester = semester;
    }

    /**
     * Obtiene credits.
     * @return credits obtenido.
     */
    public Integer getCredits() {
        return credits;
    }

    /**
     * Obtiene semester.
     * @return semester obtenido.
     */
    public Integer getSemester() {
        return semester;
    }
}
