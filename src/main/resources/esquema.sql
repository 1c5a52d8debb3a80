-- Esquema PostgreSQL de SIAACFD: una base por empresa escolar (p. ej. STAANITA).
-- Las consultas de instrucciones.properties leen y escriben estas tablas.

-- Datos de la empresa: envio de correo, mensaje y logo del PDF
CREATE TABLE configuracion (
    enviar_email    char(1) NOT NULL DEFAULT 'S',
    mensaje_correo  text,
    logo            bytea
);

-- Cada escuela emisora: PAC, CSD, domicilio fiscal y lugar de expedicion
CREATE TABLE escuelas (
    id_escuela      integer PRIMARY KEY,
    titulo          varchar(200),
    pac             varchar(2) NOT NULL,
    usuari          varchar(100),
    passwo          varchar(100),
    llave           bytea,
    certificado     bytea,
    clave           varchar(100),
    enombre         varchar(200) NOT NULL,
    erfc            varchar(13) NOT NULL,
    eregimen        varchar(200) NOT NULL,
    ecalle          varchar(100),
    enoexterior     varchar(20),
    ecolonia        varchar(100),
    elocalidad      varchar(100),
    emunicipio      varchar(100),
    eestado         varchar(100),
    epais           varchar(100),
    ecodigopostal   varchar(5),
    lcalle          varchar(100),
    lnoexterior     varchar(20),
    lcolonia        varchar(100),
    llocalidad      varchar(100),
    lmunicipio      varchar(100),
    lestado         varchar(100),
    lpais           varchar(100),
    lcodigopostal   varchar(5)
);

-- Recibos de pago; los campos de timbre se llenan al timbrar
CREATE TABLE recibos (
    folio             integer PRIMARY KEY,
    id_escuela        integer NOT NULL REFERENCES escuelas,
    fecha             timestamp(0) NOT NULL,
    formadepago       varchar(100),
    tipodecomprobante varchar(10) NOT NULL,
    condicionesdepago varchar(100),
    metododepago      varchar(100),
    numcue            varchar(20),
    moneda            varchar(10),
    tipocambio        varchar(10),
    importe           numeric(12,2),
    descuento         numeric(12,2),
    motdes            varchar(200),
    recargos          numeric(12,2),
    comisiones        numeric(12,2),
    subtotal          numeric(12,2) NOT NULL,
    totalretenciones  numeric(12,2),
    totaltraslados    numeric(12,2),
    total             numeric(12,2) NOT NULL,
    rnombre           varchar(200),
    rrfc              varchar(13) NOT NULL,
    rcalle            varchar(100),
    rnoexterior       varchar(20),
    rcolonia          varchar(100),
    rlocalidad        varchar(100),
    rmunicipio        varchar(100),
    restado           varchar(100),
    rpais             varchar(100) NOT NULL,
    rcodigopostal     varchar(5),
    correos           varchar(500),
    cancelado         char(1) NOT NULL DEFAULT 'N',
    nocertificado     varchar(20),
    certificado       text,
    sello             text,
    sellosat          text,
    nocertificadosat  varchar(20),
    sellocfd          text,
    fechatimbrado     timestamp(0),
    uuid              varchar(36)
);

-- Conceptos del recibo con los datos del complemento iedu
CREATE TABLE conceptos (
    folio    integer NOT NULL REFERENCES recibos,
    renglon  integer NOT NULL,
    cantid   numeric(12,2) NOT NULL,
    unidad   varchar(20) NOT NULL,
    noiden   varchar(20),
    descri   varchar(500) NOT NULL,
    valoru   numeric(12,2) NOT NULL,
    import   numeric(12,2) NOT NULL,
    precio   numeric(12,2),
    descun   numeric(12,2),
    recarg   numeric(12,2),
    comisi   numeric(12,2),
    nomalu   varchar(200),
    curp     varchar(18),
    nivdes   varchar(40),
    rvoe     varchar(40),
    rfc      varchar(13),
    PRIMARY KEY (folio, renglon)
);

-- Impuestos del recibo: tipo T (trasladado) o R (retenido)
CREATE TABLE impuestos (
    folio   integer NOT NULL REFERENCES recibos,
    tipo    char(1) NOT NULL CHECK (tipo IN ('T', 'R')),
    impues  varchar(10),
    tasa    numeric(6,2),
    import  numeric(12,2) NOT NULL
);

-- XML y PDF generados de cada recibo
CREATE TABLE archivos (
    id_escuela  integer NOT NULL,
    folio       integer PRIMARY KEY REFERENCES recibos,
    xml         bytea,
    pdf         bytea
);

-- Recibos cuyo correo queda pendiente de envio
CREATE TABLE cola_correo (
    id_escuela  integer NOT NULL,
    folio       integer NOT NULL REFERENCES recibos,
    registro    timestamp(0) NOT NULL DEFAULT now()
);

CREATE TABLE errores_timbre (
    folio       integer NOT NULL,
    id_escuela  integer NOT NULL,
    mensaje     text,
    registro    timestamp(0) NOT NULL DEFAULT now()
);

CREATE TABLE cancelaciones (
    id_escuela  integer NOT NULL,
    folio       integer NOT NULL REFERENCES recibos,
    usuario     varchar(100),
    procesada   char(1) NOT NULL,
    registro    timestamp(0) NOT NULL DEFAULT now()
);

-- Encabezado de cada recibo con su emisor, como lo leen generaEncabezados y generaEncabezadosTimbrados
CREATE VIEW v_recibos AS
SELECT r.id_escuela, r.folio AS foliointerno, r.folio::varchar AS folio, '3.2'::varchar AS version,
       to_char(r.fecha, 'DD/MM/YYYY HH24:MI:SS') AS fecha, r.fecha AS fecha_recibo,
       r.formadepago, r.tipodecomprobante, r.condicionesdepago, r.metododepago, r.numcue, r.moneda, r.tipocambio,
       r.importe, r.descuento, r.motdes, r.recargos, r.comisiones, r.subtotal, r.totalretenciones, r.totaltraslados, r.total,
       e.enombre, e.erfc, e.eregimen, e.ecalle, e.enoexterior, e.ecolonia, e.elocalidad, e.emunicipio, e.eestado, e.epais, e.ecodigopostal,
       concat_ws(', ', e.ecalle || ' ' || e.enoexterior, e.ecolonia, e.emunicipio, e.eestado, 'C.P. ' || e.ecodigopostal) AS edomicilio,
       e.lcalle, e.lnoexterior, e.lcolonia, e.llocalidad, e.lmunicipio, e.lestado, e.lpais, e.lcodigopostal,
       concat_ws(', ', e.lcalle || ' ' || e.lnoexterior, e.lcolonia, e.lmunicipio, e.lestado) AS ldomicilio,
       r.rnombre, r.rrfc, r.rcalle, r.rnoexterior, r.rcolonia, r.rlocalidad, r.rmunicipio, r.restado, r.rpais, r.rcodigopostal,
       concat_ws(', ', r.rcalle || ' ' || r.rnoexterior, r.rcolonia, r.rmunicipio, r.restado) AS rdomicilio,
       r.cancelado, r.nocertificado, r.certificado, r.sello, r.sellosat, r.nocertificadosat, r.sellocfd,
       to_char(r.fechatimbrado, 'DD/MM/YYYY HH24:MI:SS') AS fechatimbrado, r.uuid, '1.0'::varchar AS versiontimbrado
  FROM recibos r JOIN escuelas e ON e.id_escuela = r.id_escuela;
