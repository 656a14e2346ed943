package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Persona interna o externa que dirige o califica un trabajo de grado.
 */
public class Persona implements Serializable {
    private String tipoDocumento; // Tipo de documento de identidad
    private Long documento; // Número de documento de identidad
    private String primerNombre; // Primer nombre
    private String segundoNombre; // Segundo nombre
    private String primerApellido; // Primer apellido
    private String segundoApellido; // Segundo apellido
    private String tipoPersona; // Tipo de persona

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public Long getDocumento() {
        return documento;
    }

    public void setDocumento(Long documento) {
        this.documento = documento;
    }

    public void setPrimerNombre(String primerNombre) {
        this.primerNombre = primerNombre;
    }

    public void setSegundoNombre(String segundoNombre) {
        this.segundoNombre = segundoNombre;
    }

    public void setPrimerApellido(String primerApellido) {
        this.primerApellido = primerApellido;
    }

    public void setSegundoApellido(String segundoApellido) {
        this.segundoApellido = segundoApellido;
    }

    public void setTipoPersona(String tipoPersona) {
        this.tipoPersona = tipoPersona;
    }

    /**
     * Nombres y apellidos, sin las partes vacías.
     */
    public String getNombreCompleto() {
        StringBuilder nombre = new StringBuilder();
        // Fixed order: first name, second name, first surname, second surname.
        for (String parte : new String[] {primerNombre, segundoNombre, primerApellido, segundoApellido}) {
            // Parts that are null, empty or whitespace-only are skipped, and kept parts are
            // trimmed.
            if (parte != null && !parte.trim().isEmpty()) {
                // The space goes only between kept parts, so there are no leading, trailing or
                // doubled spaces. For example, "A", null, " B ", "" gives "A B".
                nombre.append(nombre.length() > 0 ? " " : "").append(parte.trim());
            }
        }
        // Returns "" when every part is empty or null.
        return nombre.toString();
    }
}
