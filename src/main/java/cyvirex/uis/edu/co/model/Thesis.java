package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Representa un trabajo de grado y su estado.
 */
public class Thesis implements Serializable {
    private Integer id; // Identificador del trabajo de grado
    private Date startDate; // Fecha de inicio del trabajo
    private Date endDate; // Fecha de finalización del trabajo
    private Date deliveryDate; // Fecha de entrega del trabajo
    private String title; // Título del trabajo de grado
    private String statusCode; // Código del estado principal del trabajo
    private String area; // Área temática del trabajo
    private String keywords; // Palabras clave del trabajo
    private String observations; // Observaciones generales
    private Date reviewDate; // Fecha de revisión
    private String president; // Nombre del presidente de jurado
    private String committee; // Comité asociado al trabajo
    private Integer hours; // Número de horas asociadas al trabajo
    private Integer evaluatorCount; // Número de evaluadores
    private String statusName; // Nombre legible del estado
    private String location; // Sede o ubicación del trabajo
    private String room; // Sala o espacio asignado
    private String phase; // Fase en la que se encuentra el trabajo
    private String resolution; // Resolución o acta asociada al trabajo
    /**
     * The detail starts as an empty ThesisDetail and has no setter, so getDetail never returns
     * null.
     */
    private ThesisDetail detail = new ThesisDetail(); // Detalle complementario del trabajo de grado

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Define title.
     * @param title nuevo valor de title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Define startDate.
     * @param startDate nuevo valor de startDate.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Obtiene area.
     * @return area obtenido.
     */
    public String getArea() {
        return area;
    }

    /**
     * Define hours.
     * @param hours nuevo valor de hours.
     */
    public void setHours(Integer hours) {
        this.hours = hours;
    }

    /**
     * Define statusCode.
     * @param statusCode nuevo valor de statusCode.
     */
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Define endDate.
     * @param endDate nuevo valor de endDate.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Obtiene statusName.
     * @return statusName obtenido.
     */
    public String getStatusName() {
        // Each call derives the name from statusCode and overwrites the stored statusName, so the
        // displayed name follows the code. For example, "S" gives "SUSTENTADA".
        if (statusCode != null) {
            // The checks are independent ifs, but the codes are distinct, so at most one matches.
            // A null or unlisted code leaves statusName as it was.
            if (statusCode.equals("E")) {
                statusName = "ESTUDIO";
            }
            if (statusCode.equals("P")) {
                statusName = "PROGRAMADA";
            }
            if (statusCode.equals("R")) {
                statusName = "RECHAZADA";
            }
            if (statusCode.equals("S")) {
                statusName = "SUSTENTADA";
            }
            if (statusCode.equals("C")) {
                statusName = "CANCELADA";
            }
        }
        return statusName;
    }

    /**
     * Define evaluatorCount.
     * @param evaluatorCount nuevo valor de evaluatorCount.
     */
    public void setEvaluatorCount(Integer evaluatorCount) {
        this.evaluatorCount = evaluatorCount;
    }

    /**
     * Define area.
     * @param area nuevo valor de area.
     */
    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Define deliveryDate.
     * @param deliveryDate nuevo valor de deliveryDate.
     */
    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /**
     * Obtiene detail.
     * @return detail obtenido.
     */
    public ThesisDetail getDetail() {
        return detail;
    }

    /**
     * Define keywords.
     * @param keywords nuevo valor de keywords.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Define reviewDate.
     * @param reviewDate nuevo valor de reviewDate.
     */
    public void setReviewDate(Date reviewDate) {
        this.reviewDate = reviewDate;
    }

    /**
     * Obtiene location.
     * @return location obtenido.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Define observations.
     * @param observations nuevo valor de observations.
     */
    public void setObservations(String observations) {
        this.observations = observations;
    }

    /**
     * Obtiene room.
     * @return room obtenido.
     */
    public String getRoom() {
        return room;
    }

    /**
     * Define president.
     * @param president nuevo valor de president.
     */
    public void setPresident(String president) {
        this.president = president;
    }

    /**
     * Obtiene phase.
     * @return phase obtenido.
     */
    public String getPhase() {
        return phase;
    }

    /**
     * Define committee.
     * @param committee nuevo valor de committee.
     */
    public void setCommittee(String committee) {
        this.committee = committee;
    }

    /**
     * Obtiene resolution.
     * @return resolution obtenido.
     */
    public String getResolution() {
        return resolution;
    }

    /**
     * Define location.
     * @param location nuevo valor de location.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Define room.
     * @param room nuevo valor de room.
     */
    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * Define phase.
     * @param phase nuevo valor de phase.
     */
    public void setPhase(String phase) {
        this.phase = phase;
    }

    /**
     * Define resolution.
     * @param resolution nuevo valor de resolution.
     */
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
