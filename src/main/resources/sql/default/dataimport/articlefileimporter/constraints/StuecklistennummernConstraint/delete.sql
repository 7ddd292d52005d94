DELETE FROM articles_import_raw WHERE stuecklistennummern_raw IS NOT NULL AND NOT (stuecklistennummern_raw REGEXP '^[0-9]+$'
    OR (stuecklistennummern_raw LIKE '[%]' AND SUBSTRING(stuecklistennummern_raw, 2, CHAR_LENGTH(stuecklistennummern_raw) - 2) REGEXP '^[0-9 ,"'']*$'))
