-- Schema of the lab journal database (MariaDB, lower_case_table_names=1).
-- Column names are spelled exactly as the program names them; ids are AUTO_INCREMENT;
-- references are plain keys, without foreign-key constraints.
-- ENUM members that the program does not name are placeholders.

CREATE TABLE persons (
  personID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  firstName VARCHAR(255) NULL,
  lastName VARCHAR(255) NULL,
  title VARCHAR(255) NULL,
  position ENUM('Head of Department','subgroup PI','project RI','scientist','technician','student') NULL,
  room VARCHAR(255) NULL,
  departmentID INT NULL,
  phoneOffice VARCHAR(255) NULL,
  phonePrivate VARCHAR(255) NULL,
  phoneMobile VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  birthday DATE NULL,
  joinedDpt DATE NULL,
  leftDpt DATE NULL,
  userName VARCHAR(80) NULL,
  KEY (departmentID),
  UNIQUE KEY (userName)
) ENGINE=InnoDB;

CREATE TABLE departments (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  department VARCHAR(255) NOT NULL DEFAULT '',
  organisation VARCHAR(255) NOT NULL DEFAULT '',
  address VARCHAR(255) NOT NULL DEFAULT '',
  postalCode VARCHAR(255) NOT NULL DEFAULT '',
  city VARCHAR(255) NOT NULL DEFAULT '',
  country VARCHAR(255) NOT NULL DEFAULT ''
) ENGINE=InnoDB;

CREATE TABLE subgroups (
  subgroupID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  subgroupName VARCHAR(255) NULL,
  subgroupPI INT NULL,
  subgroupTopic TEXT NULL,
  subgroupStart DATE NULL,
  subgroupEnd DATE NULL,
  KEY (subgroupPI)
) ENGINE=InnoDB;

CREATE TABLE projects (
  projectID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  RI INT NULL,
  description TEXT NULL,
  funding VARCHAR(255) NULL,
  subgroup INT NULL,
  rootFolder VARCHAR(1024) NULL,
  backupLocation VARCHAR(1024) NULL,
  start DATE NULL,
  status ENUM('yes','no') NOT NULL DEFAULT 'yes',
  KEY (RI),
  KEY (subgroup)
) ENGINE=InnoDB;

CREATE TABLE involvements (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  personID INT NULL,
  projectID INT NULL,
  KEY (personID),
  KEY (projectID)
) ENGINE=InnoDB;

CREATE TABLE diary (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  author INT NULL,
  project INT NULL,
  date DATE NULL,
  text TEXT NULL,
  KEY (author),
  KEY (project)
) ENGINE=InnoDB;

CREATE TABLE funds (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL
) ENGINE=InnoDB;

CREATE TABLE hardware (
  hardwareID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  category ENUM('amplifier','camera','computer','manipulator','microscope','stimulator','other') NULL,
  purpose VARCHAR(255) NULL,
  builtBy VARCHAR(255) NULL,
  owner VARCHAR(255) NULL,
  inventoryNo VARCHAR(255) NULL,
  description TEXT NULL,
  status ENUM('available','in use','under repair','retired') NULL,
  fundingID INT NULL,
  KEY (fundingID)
) ENGINE=InnoDB;

CREATE TABLE setups (
  setupID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  description TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE hardwareRegister (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  setupID INT NULL,
  hardwareID INT NULL,
  KEY (setupID),
  KEY (hardwareID)
) ENGINE=InnoDB;

CREATE TABLE experiments (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  authorID INT NULL,
  originalProjectID INT NULL,
  type ENUM('electrophysiology','imaging','behaviour','other') NULL,
  date DATE NULL,
  text TEXT NULL,
  setupID INT NULL,
  stimulusID INT NULL,
  editFlag INT NOT NULL DEFAULT 0,
  KEY (originalProjectID),
  KEY (setupID)
) ENGINE=InnoDB;

CREATE TABLE experimentRegister (
  experimentID INT NOT NULL,
  projectID INT NOT NULL,
  PRIMARY KEY (experimentID, projectID)
) ENGINE=InnoDB;

CREATE TABLE analyses (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  authorID INT NULL,
  originalProjectID INT NULL,
  date DATE NULL,
  text TEXT NULL,
  editFlag INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE analysisRegister (
  analysisID INT NOT NULL,
  projectID INT NOT NULL,
  PRIMARY KEY (analysisID, projectID)
) ENGINE=InnoDB;

CREATE TABLE analysisDataBase (
  analysisID INT NOT NULL,
  experimentID INT NOT NULL,
  PRIMARY KEY (analysisID, experimentID)
) ENGINE=InnoDB;

CREATE TABLE stimuli (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  authorID INT NULL,
  originalProjectID INT NULL,
  date DATE NULL,
  text TEXT NULL,
  editFlag INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE stimulusRegister (
  stimulusID INT NOT NULL,
  experimentID INT NOT NULL,
  PRIMARY KEY (stimulusID, experimentID)
) ENGINE=InnoDB;

CREATE TABLE documents (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  type ENUM('protocol','method','meeting','report','publication','presentation','manual','note','other') NULL,
  projectID INT NULL,
  authorID INT NULL,
  date DATE NULL,
  text TEXT NULL,
  editFlag INT NOT NULL DEFAULT 0,
  KEY (projectID)
) ENGINE=InnoDB;

CREATE TABLE attachments (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  type VARCHAR(32) NULL,
  file LONGBLOB NULL
) ENGINE=InnoDB;

CREATE TABLE hardwareAttachments (hardwareID INT NOT NULL, attachmentID INT NOT NULL, PRIMARY KEY (hardwareID, attachmentID)) ENGINE=InnoDB;
CREATE TABLE setupAttachments (setupID INT NOT NULL, attachmentID INT NOT NULL, PRIMARY KEY (setupID, attachmentID)) ENGINE=InnoDB;
CREATE TABLE documentAttachments (documentID INT NOT NULL, attachmentID INT NOT NULL, PRIMARY KEY (documentID, attachmentID)) ENGINE=InnoDB;
CREATE TABLE analysisAttachments (analysisID INT NOT NULL, attachmentID INT NOT NULL, PRIMARY KEY (analysisID, attachmentID)) ENGINE=InnoDB;
CREATE TABLE stimulusAttachments (stimulusID INT NOT NULL, attachmentID INT NOT NULL, PRIMARY KEY (stimulusID, attachmentID)) ENGINE=InnoDB;
CREATE TABLE experimentAttachments (experimentID INT NOT NULL, attachmentID INT NOT NULL, PRIMARY KEY (experimentID, attachmentID)) ENGINE=InnoDB;

CREATE TABLE subjects (
  subjectID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  gender VARCHAR(255) NULL,
  species VARCHAR(255) NULL,
  birthday DATE NULL,
  comments TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE subjectRegister (
  subjectID INT NOT NULL,
  projectID INT NOT NULL,
  KEY (subjectID),
  KEY (projectID)
) ENGINE=InnoDB;

CREATE TABLE cells (
  cellID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  type VARCHAR(255) NULL,
  identified VARCHAR(255) NULL,
  comments TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE cellRegister (
  cellID INT NOT NULL,
  projectID INT NOT NULL,
  KEY (cellID),
  KEY (projectID)
) ENGINE=InnoDB;

CREATE TABLE datasets (
  datasetID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  filename VARCHAR(255) NULL,
  datafolder VARCHAR(1024) NULL,
  experimentID INT NULL,
  experimenterID INT NULL,
  subjectID INT NULL,
  cellID INT NULL,
  recDate DATE NULL,
  quality ENUM('1','2','3','4','5') NOT NULL DEFAULT '3',
  comment TEXT NULL,
  sessionID INT NULL,
  recSettingsID INT NULL,
  KEY (experimentID),
  KEY (subjectID),
  KEY (cellID)
) ENGINE=InnoDB;

CREATE TABLE datasetProperties (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  value TEXT NULL,
  unit VARCHAR(255) NULL,
  datasetID INT NULL,
  KEY (datasetID)
) ENGINE=InnoDB;

CREATE TABLE settings (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  value TEXT NULL,
  unit VARCHAR(255) NULL,
  hardwareID INT NULL,
  hardwareAlias VARCHAR(255) NULL,
  datasetID INT NULL,
  KEY (datasetID)
) ENGINE=InnoDB;

CREATE TABLE propertiesTemplate (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  description VARCHAR(500) NULL,
  projectID INT NULL,
  names TEXT NULL,
  `values` TEXT NULL,
  units TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE settingsTemplate (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  description VARCHAR(500) NULL,
  projectID INT NULL,
  setupID INT NULL,
  names TEXT NULL,
  `values` TEXT NULL,
  units TEXT NULL,
  hardwareIDs TEXT NULL,
  alias TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE recSettings (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  settings TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE sessions (
  sessionID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  comment TEXT NULL
) ENGINE=InnoDB;
