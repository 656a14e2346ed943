-- Operations of the stand-in academic service: "-- @op <operation> <kind> [item or flag]" and one
-- statement. Kinds: records (each row is one <item> element), scalar (the first row's columns are
-- the reply's leaves), update (the reply is <flag> true when a row changed). :name is the request
-- argument of that name. A column labelled "a.b" is leaf b inside element a.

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
