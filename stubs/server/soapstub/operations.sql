-- Operations of the stand-in academic service: "-- @op <operation> <kind> [item or flag]" and one
-- statement. Kinds: records (each row is one <item> element), scalar (the first row's columns are
-- the reply's leaves), update (the reply is <flag> true when a row changed), change (the reply is
-- one <item> with the leaves of the "-- @ok" line when a row changed, else of the "-- @fail" line).
-- :name is the request argument of that name. A column labelled "a.b" is leaf b inside element a.

-- @op consultarVersionMovil scalar
SELECT version AS "version" FROM version_movil WHERE id_app = :id_app;

-- @op consultarProgramasPorSistema records programas
SELECT codigo, nombre FROM programa WHERE sistema = :nombre_sistema ORDER BY codigo;

-- @op is_conectado_estudiante_web_repetido scalar
SELECT COUNT(*) > 0 AS "is_autenticado" FROM estudiante WHERE codigo = :usuario AND contrasena = :contrasena;

-- @op consultarEstudiantesUIS records estudiantes_uis
SELECT e.tipo_documento AS "tipoDocumentoIdentificacion", e.documento AS "documentoIdentificacionEstudiante",
       e.email AS "email", e.primer_nombre AS "primerNombre", e.segundo_nombre AS "segundoNombre",
       e.primer_apellido AS "primerApellido", e.segundo_apellido AS "segundoApellido",
       c.codigo AS "condicionalidad.codigo", c.descripcion AS "condicionalidad.descripcion"
FROM estudiante e JOIN estudiante_programa ep ON ep.codigo_estudiante = e.codigo
JOIN condicionalidad c ON c.codigo = ep.condicionalidad
WHERE e.codigo = :codigo_estudiante AND ep.codigo_programa = :codigo_programa_academico;

-- @op consultarPlanEstudianteSede scalar
SELECT plan AS "plan_estudiante_sede" FROM estudiante_programa WHERE codigo_estudiante = :codigo_estudiante AND codigo_programa = :codigo_programa;

-- @op consultarCondicionalidad scalar
SELECT condicionalidad AS "condicionalidad_estudiante" FROM estudiante_programa WHERE codigo_estudiante = :codigo_estudiante AND codigo_programa = :codigo_programa;

-- @op consultarModalidadEstudianteIpred records modalidad_estudiante
SELECT codigo_seccional AS "codigoSeccional", codigo_modalidad AS "codigoModadlidad", jornada AS "jornada"
FROM modalidad_ipred WHERE codigo_estudiante = :codigo_estudiante AND codigo_programa = :codigo_programa;

-- @op consultarEntornoSede records entorno_sede
SELECT ano AS "ano", periodo AS "periodo" FROM entorno_sede WHERE sistema = :sistema;

-- @op aTE update is_ate
MERGE INTO dispositivo (codigo_estudiante, token) KEY (codigo_estudiante, token)
SELECT codigo, :t FROM estudiante WHERE codigo = :ce AND contrasena = :p2;

-- @op bTE update is_bte
DELETE FROM dispositivo WHERE codigo_estudiante = :ce AND token = :t;

-- @op aEP records aep
SELECT codigo AS "codigo", mensaje AS "mensaje" FROM aviso
WHERE pagina = :pa AND (codigo_programa IS NULL OR codigo_programa = :cp) ORDER BY id;

-- @op consultarMatriculasEstudiante records matriculas
SELECT m.codigo_asignatura AS "grupoAsignatura.codigoAsignatura", a.nombre AS "grupoAsignatura.nombreAsignatura",
       m.grupo AS "grupoAsignatura.grupo", a.clase AS "claseAsignatura", a.nombre_electiva AS "nombreElectiva",
       a.creditos AS "creditosAsignatura"
FROM matricula m JOIN asignatura a ON a.codigo = m.codigo_asignatura
WHERE m.codigo_estudiante = :codigo_estudiante AND m.codigo_programa = :codigo_programa AND m.ano = :ano
  AND m.periodo = :periodo AND NOT m.cancelada ORDER BY m.codigo_asignatura;

-- @op isFechaAbiertaCancelacion scalar
SELECT cancelacion_abierta AS "is_fecha_abierta_cancelacion" FROM entorno_sede WHERE sistema = :sistema;

-- @op consultarNotasParcialesAsignatura records notas_parciales
SELECT clase_evaluacion AS "claseEvaluacion", nota_numerica AS "notaNumerica", nota_cualitativa AS "notaCualitativa",
       numero_parcial AS "numeroParcial", porcentaje AS "porcentaje"
FROM nota_parcial WHERE codigo_estudiante = :codigo_estudiante AND codigo_asignatura = :codigo_asignatura
  AND ano = :ano AND periodo = :periodo ORDER BY numero_parcial;

-- @op consultarNotaPeriodoAsignatura records nota_periodo
SELECT nota_definitiva AS "notaDefinitiva", comentario AS "nombreAsignatura" FROM matricula
WHERE codigo_estudiante = :codigo_estudiante AND codigo_programa = :codigo_programa AND codigo_asignatura = :codigo_asignatura
  AND ano = :ano AND periodo = :periodo AND nota_definitiva IS NOT NULL;

-- @op consultarCausasCancelacionAsignatura records causas_cancelaciones_asignaturas
SELECT codigo AS "causaCancelacionAsignatura", descripcion AS "descripcionCausa" FROM causa_cancelacion ORDER BY codigo;

-- @op consultarClasesSolucion records clases_soluciones
SELECT codigo AS "codigoSolucion", descripcion AS "descripcionSolucion" FROM clase_solucion ORDER BY codigo;

-- @op consultarCorreoInstitucional scalar
SELECT correo_institucional AS "version" FROM estudiante WHERE codigo = :codigo_estudiante;

-- @op enviarCorreo update mensaje_salida_correo
INSERT INTO correo (destinatario, correo_institucional, asunto, texto, pie) VALUES (:destinatario, :correo_institucional, :asunto, :text, :footer);

-- @op cAE change mesajes_salida
-- @ok codigoSalida=1|mensajeSalida=Cancelación registrada
-- @fail codigoSalida=0|mensajeSalida=La asignatura no está matriculada en el período
UPDATE matricula SET cancelada = TRUE, causa = :c, solucion = :s
WHERE codigo_estudiante = :ce AND codigo_programa = :cp AND codigo_asignatura = :ca AND grupo = :g AND ano = :a
  AND periodo = :p2 AND NOT cancelada AND EXISTS (SELECT 1 FROM estudiante WHERE codigo = :ce AND contrasena = :p3);

-- @op consultarDeudasEstudiante records deudas_estudiante
SELECT centro_costo AS "centroCosto", descripcion AS "descripcion", valor AS "valor", fecha_autoriza AS "fechaAutoriza",
       codigo_unidad AS "codigoUnidad", error AS "error", tipo_deuda AS "tipoDeuda"
FROM deuda WHERE codigo_estudiante = :codigo_estudiante ORDER BY valor DESC;

-- @op consultarDatosAcumulados records datos_acumulados_estudiante
SELECT a.nivel AS "nivel", a.ano AS "ano", a.periodo AS "periodo", a.creditos_cursados AS "creditosCursados",
       a.creditos_aprobados AS "creditosAprobados", a.puntos AS "puntos", a.promedio AS "promedio",
       a.creditos_promedio AS "creditosPromedio", a.creditos_cursados_acumulados AS "creditosCursadosAcumulados",
       a.creditos_aprobados_acumulados AS "creditosAprobadosAcumulados", a.puntos_acumulados AS "puntosAcumulados",
       a.promedio_acumulado AS "promedioAcumulado", a.codigo_condicionalidad AS "codigoCondicionalidad",
       c.descripcion AS "descripcionCondicionalidad"
FROM acumulado a JOIN condicionalidad c ON c.codigo = a.codigo_condicionalidad
WHERE a.codigo_estudiante = :codigo_estudiante AND a.codigo_programa = :codigo_programa ORDER BY a.ano, a.periodo;

-- @op consultarAsignaturasCursadasEstudiante records asignaturas_cursadas_estudiante
SELECT c.codigo_asignatura AS "codigoAsignatura", a.nombre AS "nombreAsignatura", a.creditos AS "creditos", c.ano AS "ano",
       c.periodo AS "periodo", c.nota_cualitativa AS "notaCualitativa", c.nota_numerica AS "notaNumerica",
       a.nombre_electiva AS "nombreElectiva"
FROM cursada c JOIN asignatura a ON a.codigo = c.codigo_asignatura
WHERE c.codigo_estudiante = :codigo_estudiante AND c.codigo_programa = :codigo_programa ORDER BY c.ano, c.periodo, c.codigo_asignatura;

-- @op consultarCreditosCancelarEstudiante records creditos_cancelar_estudiante
SELECT e.ano AS "anoInicio", e.periodo AS "periodoInicio", p.nivel AS "nivel", p.creditos_plan AS "creditosPlan",
       p.creditos_cancelables - COALESCE(SUM(a.creditos), 0) AS "creditosHabilitados", COALESCE(SUM(a.creditos), 0) AS "creditosCancelados"
FROM estudiante_programa p JOIN entorno_sede e ON e.sistema = :sistema
LEFT JOIN matricula m ON m.codigo_estudiante = p.codigo_estudiante AND m.codigo_programa = p.codigo_programa AND m.cancelada
LEFT JOIN asignatura a ON a.codigo = m.codigo_asignatura
WHERE p.codigo_estudiante = :codigo_estudiante AND p.codigo_programa = :codigo_programa
GROUP BY e.ano, e.periodo, p.nivel, p.creditos_plan, p.creditos_cancelables;

-- @op consultarPermanenciaEstudiante records permanencia_estudiante
SELECT ano_calculo AS "anoCalculo", periodo_calculo AS "periodoCalculo", nivel_calculo AS "nivelCalculo",
       numero_semestres AS "numeroSemestres", ano_grado AS "anoGrado", periodo_grado AS "periodoGrado"
FROM permanencia WHERE codigo_estudiante = :codigo_estudiante AND codigo_programa = :codigo_programa;

-- @op consultarAsignaturasCanceladas records asignaturas_canceladas
SELECT m.codigo_asignatura AS "codigoAsignatura", a.nombre AS "nombreAsignatura", a.creditos AS "creditosAsignatura",
       m.ano AS "ano", m.periodo AS "periodo"
FROM matricula m JOIN asignatura a ON a.codigo = m.codigo_asignatura
WHERE m.codigo_estudiante = :codigo_estudiante AND m.codigo_programa = :codigo_programa AND m.cancelada ORDER BY m.ano, m.periodo;

-- @op consultarFechaGradoTexto scalar
SELECT texto AS "fecha_grado_texto" FROM grado;

-- @op consultarFechaGrado scalar
SELECT texto AS "fecha_grado_texto", fecha AS "fecha_grado" FROM grado;

-- @op consultarIdsTrabajosGrado records ids_trabajos_grado
SELECT codigo_trabajo AS "ids_trabajos_grado" FROM trabajo_estudiante
WHERE codigo_estudiante = :codigo_estudiante AND codigo_programa = :codigo_programa ORDER BY codigo_trabajo DESC;

-- @op consultarSustentaciones records sustentaciones
SELECT s.codigo_trabajo AS "codigoTrabajoGrado", s.fecha_registra AS "fechaHoraRegistra", s.fecha_sustenta AS "fechaSustenta",
       FORMATDATETIME(s.fecha_registra, 'yyyy-MM-dd HH:mm') AS "tFechaHoraRegistra", FORMATDATETIME(s.fecha_sustenta, 'yyyy-MM-dd') AS "tFechaSustenta",
       s.hora_sustenta AS "tHoraSustenta", s.observacion AS "observacionEstudiante", s.estado AS "estado", s.sitio AS "sitioTexto",
       t.titulo AS "transientTrabajoGrado.tituloTrabajo", t.estado_plan AS "transientTrabajoGrado.estadoPlan",
       t.nota_numerica AS "transientTrabajoGrado.notaNumerica", t.nota_cualitativa AS "transientTrabajoGrado.notaCualitativa"
FROM sustentacion s JOIN trabajo_grado t ON t.codigo = s.codigo_trabajo
WHERE '-' || :codigos_trabajos_grado || '-' LIKE '%-' || s.codigo_trabajo || '-%' ORDER BY s.codigo_trabajo DESC;

-- @op consultaClasesDirectores records clases_directores
SELECT codigo AS "codigo", nombre AS "nombre" FROM clase_director ORDER BY codigo;

-- @op consultarDescripcionEstadoPlan scalar
SELECT descripcion AS "descripcion_estado_plan" FROM estado_plan WHERE codigo = :estado_plan;

-- @op consultarDirectoresTrabajoGrado records directores_trabajo_grado
SELECT codigo_trabajo AS "codigoTrabajoGrado", tipo AS "tipoDirector", documento AS "documentoIdentidad",
       tipo_documento AS "tipoDocumentoIdentidad", clase AS "claseDirector"
FROM director WHERE codigo_trabajo = :codigo_trabajo ORDER BY clase;

-- @op consultarPersonalInterno records personal_interno
SELECT tipo_documento AS "tipoDocumento", documento AS "documentoIdentidad", primer_apellido AS "primerApellido",
       segundo_apellido AS "segundoApellido", primer_nombre AS "primerNombre", segundo_nombre AS "segundoNombre", tipo_persona AS "tipoPersona"
FROM persona WHERE tipo_persona = 'I' AND tipo_documento = :tipo_documento AND documento = :documento;

-- @op consultarPersonalExterno records personal_externo
SELECT tipo_documento AS "tipoDocumento", documento AS "documentoIdentidad", primer_apellido AS "primerApellido",
       segundo_apellido AS "segundoApellido", primer_nombre AS "primerNombre", segundo_nombre AS "segundoNombre", tipo_persona AS "tipoPersona"
FROM persona WHERE tipo_persona = 'E' AND tipo_documento = :tipo_documento AND documento = :documento;

-- @op consultarCalificadores records calificadores
SELECT codigo_trabajo AS "codigoTrabajoGrado", tipo AS "tipoCalificador", documento AS "documentoIdentidad",
       tipo_documento AS "tipoDocumentoIdentidad", clase AS "claseCalificador", nota_numerica AS "notaNumerica", nota_cualitativa AS "notaCualitativa"
FROM calificador WHERE codigo_trabajo = :codigo_trabajo;

-- @op consultaTrabajosEstudiante records trabajos_estudiante
SELECT codigo_estudiante AS "codigoEstudiante", codigo_programa AS "codigoPrograma", fecha_registro AS "fechaRegistro",
       codigo_trabajo AS "codigoTrabajoGrado"
FROM trabajo_estudiante WHERE codigo_trabajo = :codigo_trabajo ORDER BY codigo_estudiante;

-- @op consultaEstudianteUisActivo records estudiante_uis_activo
SELECT primer_apellido AS "primerApellido", COALESCE(segundo_apellido, '') AS "segundoApellido", primer_nombre AS "primerNombre",
       COALESCE(segundo_nombre, '') AS "segundoNombre"
FROM estudiante WHERE codigo = :codigo_estudiante;

-- @op consultarNombrePrograma scalar
SELECT nombre AS "nombre_programa" FROM programa WHERE codigo = :codigo_programa;
