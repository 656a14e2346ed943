-- Operations of the stand-in academic service: "-- @op <operation> <kind> [item or flag]" and one
-- statement. Kinds: records (each row is one <item> element), list (a lone row's columns are the
-- reply's leaves, two or more rows are records), scalar (the first row's columns are the reply's
-- leaves), update (the reply is <flag> true when a row changed), change (the reply is one <item>
-- with the leaves of the "-- @ok" line when a row changed, else of the "-- @fail" line), pdf (the
-- reply is one <item> leaf: the Base64 of a PDF that lists the rows, one line each).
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

-- @op consultarIdsTrabajosGrado list ids_trabajos_grado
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

-- @op consultarDatosPersonalEstudianteWeb records dato_personal_estudiante_web
SELECT codigo_municipio AS "codigoMunicipioProcede", direccion AS "direccionProcede", telefono AS "telefonoProcede",
       correo AS "direccionElectronica"
FROM dato_personal WHERE codigo_estudiante = :codigo_estudiante;

-- @op consultarMunicipioPorCodigo records municipio_por_codigo
SELECT nombre AS "nombre", codigo_departamento AS "codigoDepartamento" FROM municipio WHERE codigo = :codigo_municipio;

-- @op consultarDepartamentoPorCodigo records departamento_por_codigo
SELECT codigo_pais AS "codigoPais", nombre AS "nombreDepartamento" FROM departamento WHERE codigo = :codigo_departamento;

-- @op consultarPaisPorCodigo records pais_por_codigo
SELECT nombre AS "nombre" FROM pais WHERE codigo = :codigo_pais;

-- @op consultarPaises records paises
SELECT codigo AS "codigo", nombre AS "nombre" FROM pais
WHERE CAST(:nombre_pais AS VARCHAR) IS NULL OR UPPER(nombre) LIKE '%' || UPPER(:nombre_pais) || '%' ORDER BY nombre;

-- @op consultarDepartamentos records departamentos
SELECT codigo AS "codigoDepartamento", nombre AS "nombreDepartamento" FROM departamento
WHERE codigo_pais = :codigo_pais AND (CAST(:nombre_departamento AS VARCHAR) IS NULL OR UPPER(nombre) LIKE '%' || UPPER(:nombre_departamento) || '%')
ORDER BY nombre;

-- @op consultarMunicipios records municipios
SELECT codigo AS "codigo", nombre AS "nombre" FROM municipio
WHERE codigo_departamento = :codigo_departamento AND (CAST(:nombre_municipio AS VARCHAR) IS NULL OR UPPER(nombre) LIKE '%' || UPPER(:nombre_municipio) || '%')
ORDER BY nombre;

-- @op consultarSedeIpred records sede_ipred
SELECT codigo_seccional AS "codigoSeccional" FROM sede_ipred
WHERE codigo_programa = :codigo_programa AND (CAST(:nombre_sede AS VARCHAR) IS NULL OR UPPER(nombre) LIKE '%' || UPPER(:nombre_sede) || '%')
ORDER BY codigo_seccional;

-- @op consultarNombreSeccional scalar
SELECT MAX(nombre) AS "nombre_seccional_unica" FROM sede_ipred WHERE codigo_seccional = :codigo_seccional;

-- @op consultarModalidadIpred records modalidad_ipred
SELECT DISTINCT codigo_modalidad AS "codigoModadlidad" FROM oferta_ipred
WHERE codigo_programa = :codigo_programa AND codigo_seccional = :codigo_sede ORDER BY 1;

-- @op consultarJornadaIpred records jornada_ipred
SELECT DISTINCT jornada AS "jornada" FROM oferta_ipred
WHERE codigo_programa = :codigo_programa AND codigo_seccional = :codigo_sede AND codigo_modalidad = :codigo_modalidad ORDER BY 1;

-- @op aDPE update iadpe
MERGE INTO dato_personal (codigo_estudiante, codigo_municipio, direccion, telefono, correo) KEY (codigo_estudiante)
SELECT codigo, :cm, :d, :t, :e FROM estudiante WHERE codigo = :ce AND contrasena = :p2;

-- @op consultarAsignaturasProyectables records asignaturas_proyectables
SELECT p.codigo_asignatura AS "codigoAsignatura", a.nombre AS "nombreAsignatura", a.creditos AS "creditos",
       p.prioridad AS "prioridad", p.nivel AS "nivel"
FROM asignatura_plan p JOIN asignatura a ON a.codigo = p.codigo_asignatura
WHERE p.codigo_programa = :codigo_programa AND NOT EXISTS (SELECT 1 FROM cursada c WHERE c.codigo_estudiante = :codigo_estudiante
      AND c.codigo_asignatura = p.codigo_asignatura AND (c.nota_numerica >= 3 OR c.nota_cualitativa = 'APROBADO'))
ORDER BY p.prioridad;

-- @op consultarCreditosPrematricula records creditos_prematricula
SELECT nivel_estudiante AS "nivelEstudiante", creditos_autorizados AS "creditosAutorizados", credito_contexto AS "creditoContexto",
       credito_tecnica_profesional AS "creditoTecnicaProfesional", credito_nivel AS "creditoNivel",
       credito_plan_contexto AS "creditoPlanContexto", credito_plan_tecnica AS "creditoPlanTecnica"
FROM creditos_prematricula WHERE codigo_estudiante = :codigo_estudiante AND codigo_programa = :codigo_programa;

-- @op consultarAsignaturasPosiblesContexto records asignaturas_posibles_contexto
SELECT a.codigo AS "codigoAsignatura", a.nombre AS "nombreAsignatura", a.creditos AS "creditosAsignatura", o.prioridad AS "prioridad"
FROM oferta_prematricula o JOIN asignatura a ON a.codigo = o.codigo_asignatura
WHERE o.tipo = 'C' AND (a.codigo = :codigo_asignatura OR UPPER(a.nombre) LIKE '%' || UPPER(:nombre_asignatura) || '%') ORDER BY o.prioridad;

-- @op consultarAsignaturasPosiblesElectivas records asignaturas_posibles_electivas
SELECT a.codigo AS "codigoAsignatura", a.nombre AS "nombreAsignatura", a.creditos AS "creditosAsignatura", o.prioridad AS "prioridad"
FROM oferta_prematricula o JOIN asignatura a ON a.codigo = o.codigo_asignatura
WHERE o.tipo = 'E' AND (a.codigo = :codigo_asignatura OR UPPER(a.nombre) LIKE '%' || UPPER(:nombre_asignatura) || '%') ORDER BY o.prioridad;

-- @op consultarAsignaturasLibresElectivas records asignaturas_posibles_libres
SELECT a.codigo AS "codigoAsignatura", a.nombre AS "nombreAsignatura", a.creditos AS "creditosAsignatura", o.prioridad AS "prioridad"
FROM oferta_prematricula o JOIN asignatura a ON a.codigo = o.codigo_asignatura
WHERE o.tipo = 'L' AND (a.codigo = :codigo_asignatura OR UPPER(a.nombre) LIKE '%' || UPPER(:nombre_asignatura) || '%') ORDER BY o.prioridad;

-- @op rM change rm
-- @ok codigo=2|mensaje=Prematrícula registrada
-- @fail codigo=1|mensaje=No fue posible registrar la prematrícula
MERGE INTO prematricula (codigo_estudiante, codigo_programa, nivel, base_datos, ap, ac, ae, al) KEY (codigo_estudiante, codigo_programa)
SELECT codigo, :cp, :ne, :bd, :ap, :ac, :ae, :al FROM estudiante WHERE codigo = :ce AND contrasena = :p2;

-- @op rMI change rmi
-- @ok codigo=2|mensaje=Prematrícula registrada
-- @fail codigo=1|mensaje=No fue posible registrar la prematrícula
MERGE INTO prematricula (codigo_estudiante, codigo_programa, nivel, base_datos, ap, ac, ae, al) KEY (codigo_estudiante, codigo_programa)
SELECT codigo, :cp, :ne, :bd, :ap, :ac, :ae, :al FROM estudiante WHERE codigo = :ce AND contrasena = :p2;

-- @op rMS change rms
-- @ok codigo=2|mensaje=Prematrícula registrada
-- @fail codigo=1|mensaje=No fue posible registrar la prematrícula
MERGE INTO prematricula (codigo_estudiante, codigo_programa, nivel, base_datos, ap, ac, ae, al) KEY (codigo_estudiante, codigo_programa)
SELECT codigo, :cp, :ne, :bd, :ap, :ac, :ae, :al FROM estudiante WHERE codigo = :ce AND contrasena = :p2;

-- @op consultarPrematriculaEstudiante records prematricula_estudiante
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 60)
SELECT x.codigo AS "codigoAsignatura", a.nombre AS "nombreAsignatura", a.creditos AS "creditos",
       COALESCE(x.nivel, CAST(pl.nivel AS VARCHAR)) AS "nivel", COALESCE(x.prioridad, CAST(pl.prioridad AS VARCHAR)) AS "prioridad"
FROM (SELECT CAST(COALESCE(REGEXP_SUBSTR(f.fragmento, '<f_codigo_asignatura>(.*?)<', 1, 1, NULL, 1), f.fragmento) AS INT) AS codigo,
             REGEXP_SUBSTR(f.fragmento, '<f_nivel>(.*?)<', 1, 1, NULL, 1) AS nivel,
             REGEXP_SUBSTR(f.fragmento, '<f_prioridad>(.*?)<', 1, 1, NULL, 1) AS prioridad, f.orden
      FROM (SELECT REGEXP_SUBSTR(p.ap || p.ac || p.ae || p.al, '<f_matricula>(.*?)</f_matricula>', 1, n.i, NULL, 1) AS fragmento, n.i AS orden
            FROM prematricula p, n WHERE p.codigo_estudiante = :codigo_estudiante AND p.codigo_programa = :codigo_programa) f
      WHERE f.fragmento IS NOT NULL) x
JOIN asignatura a ON a.codigo = x.codigo
LEFT JOIN asignatura_plan pl ON pl.codigo_asignatura = x.codigo AND pl.codigo_programa = :codigo_programa
ORDER BY x.orden;

-- @op consultarHorarioEstudiante records horario_estudiante
SELECT h.codigo_asignatura AS "codigoAsignatura", a.nombre AS "nombreAsignatura", h.grupo AS "grupo", h.dia AS "dia",
       h.hora_inicio AS "horaInicio", h.duracion AS "duracion", h.salon AS "salon", h.docente AS "docente", h.sala_virtual AS "salaVirtual"
FROM horario h JOIN asignatura a ON a.codigo = h.codigo_asignatura
WHERE h.codigo_estudiante = :codigo_estudiante AND h.codigo_programa = :codigo_programa AND h.ano = :ano AND h.periodo = :periodo
ORDER BY h.dia, h.hora_inicio;

-- @op consultarCodigoConductaLinea scalar
SELECT COUNT(*) > 0 AS "conducta_aprobada" FROM conducta_linea WHERE codigo_estudiante = :codigo_estudiante;

-- @op aCCL update accl
MERGE INTO conducta_linea (codigo_estudiante) KEY (codigo_estudiante) SELECT codigo FROM estudiante WHERE codigo = :ce AND contrasena = :p2;

-- @op listarFormato pdf formato
SELECT h.ano || '-' || h.periodo AS periodo, h.codigo_asignatura AS codigo, a.nombre AS asignatura, 'GRUPO ' || h.grupo AS grupo,
       CASEWHEN(h.dia = 1, 'LUNES', CASEWHEN(h.dia = 2, 'MARTES', CASEWHEN(h.dia = 3, 'MIERCOLES', CASEWHEN(h.dia = 4, 'JUEVES',
       CASEWHEN(h.dia = 5, 'VIERNES', 'SABADO'))))) AS dia, h.hora_inicio || ':00-' || (h.hora_inicio + h.duracion) || ':00' AS horas, h.salon AS salon
FROM horario h JOIN asignatura a ON a.codigo = h.codigo_asignatura
WHERE h.codigo_estudiante = :codigo_estudiante AND h.codigo_programa = :codigo_programa AND h.ano = :ano AND h.periodo = :periodo
ORDER BY h.dia, h.hora_inicio;
