/*
 * Holds the game's on-screen strings for one language at a time, in a static array that
 * loadLanguage fills and getText reads by position. loadLanguage picks one of six hard-coded
 * tables by number: 1 Russian, 2 Spanish, 3 Portuguese, 4 French, 5 Italian, and any other value
 * English. Each call replaces the whole array. The array starts out null, so loadLanguage must run
 * before the first getText. Separate accessors turn GameState.language and GameContext.launchMode
 * into two-letter codes, using the same index order as loadLanguage. Many entries are
 * java.util.Formatter patterns whose placeholders callers fill in.
 */
package app.text;

import com.vellelia.game10.GameContext;
import com.vellelia.game10.GameState;

/**
 * All state is static, so every caller shares the one table loaded last. Loading another language
 * changes the text that every later getText call returns.
 */
public final class LocalizedStrings {
    /**
     * Null until the first loadLanguage call. After any call it holds exactly 96 entries. A string
     * is found by its position alone, so each index has to mean the same thing, with the same
     * placeholders, in every language table.
     */
    private static String[] texts;
    // Indexed by the language number passed to loadLanguage
    private static String[] languageCodes = new String[] {"EN", "RU", "ES", "PT", "FR", "IT"};
    /**
     * Plain array lookup with no checks. Before any loadLanguage call it throws
     * NullPointerException, and an index outside 0 to 95 throws ArrayIndexOutOfBoundsException.
     * Strings are immutable, so a caller may keep the returned value. A kept value does not follow
     * a later language switch, so the caller has to call getText again to get the new table's
     * text.
     */
    public static String getText(int index)
    {
       return texts[index];
    }
    /**
     * Unlike loadLanguage, there is no fallback here. GameState.language must be 0 to 5, or
     * this throws ArrayIndexOutOfBoundsException.
     */
    public static String getCurrentLanguage()
    {
        // Returns only the code. It does not check that the table currently in texts was loaded
        // for the same number, because texts changes only through loadLanguage.
        return languageCodes[GameState.language];
    }
    /**
     * Always returns "EN". That matches loadLanguage, whose final else branch loads English for 0
     * and for every number it does not recognize.
     */
    public static String getDefaultLanguage()
    {
        return languageCodes[0];
    }
    /**
     * GameContext.launchMode (the device language) must also be 0 to 5. It is read at call time,
     * not when a table is loaded.
     */
    public static String getAlternateLanguage()
    {
        // For values 0 to 5, this gives the code of the table that
        // loadLanguage(GameContext.launchMode) would load, because both follow the same numbering.
        return languageCodes[GameContext.launchMode];
    }
    /**
     * Picks the table by testing the number against 1 to 5 in turn. For example, loadLanguage(3)
     * fails the tests for 1 and 2 and then fills the Portuguese table, while 0, 6 and -1 all reach
     * the final else and load English. Unlike getCurrentLanguage, no input here throws.
     * loadLanguage(6) quietly loads English, but languageCodes[6] would fail.
     */
    public static void loadLanguage(int language)
    {
        // Each number matches at most one branch, so exactly one table is built per call.
        if (language == 1)
        {
            // A fresh array means the call replaces the old table instead of patching it. A slot
            // left unassigned would read as null. Any new index must therefore be filled in every
            // branch and in both helpers, and the size 96 raised in all six allocations.
            texts = new String[96];
            // Line breaks are embedded as \n, and here the hint runs to three lines where English
            // uses two. Any layout showing slot 0 has to fit the longest translation.
            texts[0] = "КОСНИСЬ ЭКРАНА И НЕ ОТПУСКАЙ\nЧТОБЫ РАЗБИВАТЬ БЛОКИ.\nИЗБЕГАЙ ЧЕРНЫХ БЛОКОВ.";
            texts[1] = "НАЖМИ ДЛЯ НАЧАЛА ИГРЫ";
            texts[2] = "ЕЩЕ ОДНА ПОПЫТКА\n(ЗА ПРЕМИУМ)";
            texts[3] = "ЕЩЕ ОДНА ПОПЫТКА\n(ЗА ИГРУ КАЖДЫЙ ДЕНЬ)";
            texts[4] = "ЕЩЕ ОДНА ПОПЫТКА\n(ПРИЗ ПЕРВОГО ДНЯ)";
            texts[5] = "Играй каждый день и получишь награду\nБесплатную попытку на каждый уровень!";
            texts[6] = "ВТОРОЙ ШАНС?\n(ЗА ПРОСМОТР)\n";
            texts[7] = "НАЖМИ ДЛЯ РЕСТАРТА";
            // One %d placeholder for the level number, so the caller must pass an int. Passing a
            // String would make Formatter throw IllegalFormatConversionException.
            texts[8] = "УРОВЕНЬ %d\nПРОЙДЕН";
            texts[9] = "ТВОЙ ПОСЛЕДНИЙ РЕКОРД : ";
            texts[10] = "ТВОЙ НОВЫЙ РЕКОРД";
            // Slots 11 to 14 share one %s for the record value and differ only in the time period
            // named on the second line.
            texts[11] = "МИРОВОЙ РЕКОРД : %s\n(за сегодня)";
            texts[12] = "МИРОВОЙ РЕКОРД : %s\n(за неделю)";
            texts[13] = "МИРОВОЙ РЕКОРД : %s\n(за месяц)";
            texts[14] = "МИРОВОЙ РЕКОРД : %s\n(за все время)";
            texts[15] = "Политика Конфиденциальности";
            texts[16] = "ИНФО";
            // The escaped \" pairs put literal quote marks into the credits, and each \n\n leaves
            // a blank line between paragraphs.
            texts[17] =  "Дизайн и программирование :\n John \"Falcon\" Doe.\n\nС применением: libGDX\n\nFalcon Games это торговая марка,\nпод которой я -\nJohn \"Falcon\" Doe\nвыпускаю свои игры.";
            texts[18] = "(Коснись экрана для продолжения)";
            texts[19] = "ПРЕМИУМ";
            texts[20] = "Купи ПРЕМИУМ, чтобы убрать\nбаннеры и межстраничную\nполноэкранную рекламу.\n\nРеклама для получения второго шанса\nостанется, но Вы получите\n ОДНУ ДОПОЛНИТЕЛЬНУЮ, БЕСПЛАТНУЮ\nвозможность возобновить игру\nна каждом уровне.";
            texts[21] = "КУПИТЬ СЕЙЧАС";
            texts[22] = "Может в другой раз";
            texts[23] = "Я выпустил Новую Игру! Попробуешь?";
            texts[24] = "А вот еще одна моя игра! Попробуешь?";
            texts[25] = "Да, давай посмотрим";
            texts[26] = "Вам нравится\nэта Игра?";
            texts[27] = "Да, нравится";
            texts[28] = "Нет";
            texts[29] = "Оценить Сейчас";
            texts[30] = "Сделаю это позже";
            // The store name inside slot 31 depends on GameContext.isIos(), and that check runs
            // only while the table is being built. Every table repeats the same two-way choice for
            // this slot.
            if (!GameContext.isIos())
            {
                texts[31] = "Если игра вам нравится,\nто, [#FFFF00]пожалуйста[],\nнайдите пару секунд,\nчтобы оценить ее\nв Google Play Маркете.\n\nВаши  [#FFFF00]'5 Звезд'[] и [#FFFF00]короткий отзыв[]\nочень помогут мне.\nСпасибо!";
            }
            else
            {
                texts[31] = "Если игра вам нравится,\nто, [#FFFF00]пожалуйста[],\nнайдите пару секунд,\nчтобы оценить ее\nв AppStore.\n\nВаши  [#FFFF00]'5 Звезд'[] и [#FFFF00]короткий отзыв[]\nочень помогут мне.\nСпасибо!";
            }
            texts[32] = "Для записи своих результатов в\nГлобальную Таблицу Рекордов\nнеобходимо войти\nв Google Play Games";
            texts[33] = "Войти в Google Play Games";
            // %% prints a single percent sign. A lone % here would be read as the start of another
            // conversion and make formatting fail. With 40 this yields "ПРОЙДЕНО 40%".
            texts[34] = "ПРОЙДЕНО %d%%";
            texts[35] = "СКИНЫ";
            texts[36] = "Назад";
            texts[37] = "Ok";
            // In this table, 44 and 45 use a different plural ending from 38 and 39. Which pair is
            // shown is decided by the caller. Assigning 44 and 45 before 40 is harmless, because
            // each statement writes its own slot.
            texts[38] = "Играй в эту игру %d дней";
            texts[39] = "Играй в эту игру %d дней подряд";
            texts[44] = "Играй в эту игру %d дня";
            texts[45] = "Играй в эту игру %d дня подряд";
            texts[40] = "Пройди %d уровней";
            texts[41] = "Играй в игру %d раз";
            texts[42] = "Набери %d очков";
            texts[43] = "Пройди %d уровней подряд без неудач";
            texts[46] = "Загрузка...";
            texts[47] = "Скидка!!! Обычная цена : ";
            texts[48] = "ХОЧУ СЕЙЧАС (%s)";
            texts[49] = "Ваш ежедневный ранг";
            texts[50] = "Ранг";
            texts[51] = "Топ10";
            texts[52] = "(за сегодня)";
            texts[53] = "(за неделю)";
            texts[54] = "(за месяц)";
            texts[55] = "(за все время)";
            texts[56] = "Попади в Топ3 по итогам суток и получи Бонус!";
            texts[57] = "Ранг#";
            texts[58] = "Игрок";
            texts[59] = "Очки";
            texts[60] = "Изменить имя";
            texts[61] = "Введите Ваше Имя";
            texts[62] = "Мои другие игры";
            texts[63] = "ЕЩЕ ОДНА ПОПЫТКА\n(ПОДАРОК)";
            texts[64] = "Уровень %d\nПРОЙДЕН!";
            texts[65] = "Упс...";
            texts[66] = "Коснись экрана для продолжения";
            texts[67] = "Выполнено.";
            texts[68] = "Новый персонаж : Открыт!";
            texts[69] = "Открой нового персонажа";
            // %.0f needs a float or double argument, since an int throws
            // IllegalFormatConversionException, and it rounds to a whole number. With 87.6 this
            // gives "Выполнено: 88%".
            texts[70] = "Выполнено: %.0f%%";
            texts[71] = "...а теперь слово\nспонсорам\nэтой бесплатной игры";
            texts[72] = "Открыть Случайный";
            texts[73] = "Был разблокирован за просмотр рекламы";
            texts[74] = "Где Вы хотите рассказать об игре";
            // Slot 75 expects three arguments in this order: int, int, String. Slots 76 and 77
            // take fewer arguments from the same set. Passing fewer than a pattern needs throws
            // MissingFormatArgumentException.
            texts[75] = "Эй смотри! Я прошел %d уровень и у меня %d очков в %s. Сможешь перебить? ;)";
            texts[76] = "Эй смотри! Я у меня %d очков в %s. Сможешь перебить? ;)";
            texts[77] = "Эй смотри! Я играю в %s. Сможешь побить мой рекорд? ;)";
            texts[78] = "Я выпустил Новую Игру! Попробуешь?";
            texts[78] = "ВАМ ПОДАРОК %s(ПОЛУЧИТЬ)%s";
            // Three %s placeholders with no text between them, so the caller supplies three
            // strings that are joined directly after the fixed words.
            texts[79] = "ПОДАРОК БУДЕТ ЧЕРЕЗ %s%s%s";
            texts[80] = "ЗАБРАТЬ";
            texts[81] = "СЛЕДУЮЩИЙ ПОДАРОК ЧЕРЕЗ\n%s%s%s";
            // The argument order is String, int, String. An int-only call fails at the first %s
            // only if the int cannot be shown as a string; %s accepts any object, but the %d that
            // follows then lacks its argument.
            texts[82] = "ЗА %s%d%s МОНЕТ";
            texts[83] = "ТВОЯ ЦЕЛЬ";
            texts[84] = "Награда: %d";
            texts[85] = "%sВЫПОЛНЕНО%s";
            texts[86] = "%sНЕ ВЫПОЛНЕНО%s";
            texts[87] = "за %s";
            texts[88] = "без потери жизни\n";
            texts[89] = "Разбей %d блоков\n";
            texts[90] = "Пройди %d уровней\n";
            texts[91] = "Набери +%d очков\n";
            texts[92] = "Получи Огненный Мяч\n%d раз\n";
            // The bracketed tags are part of the string itself. Editing a translation must keep
            // each opening tag paired with its closing [].
            texts[93] = "Черные блоки можно разбить\n[#FAC200]Огненным мячом[]!\nРазбей несколько цветных блоков подряд\nи получишь силу [#FAC200]Огненного мяча[]\nна некоторое время.";
            texts[94] = "Открыть за %s%d%s";
            texts[95] = "Был разблокирован за монеты";
        }
        else if (language == 2)
        {
            // The Spanish table uses the same 96 slots. Callers format by index without knowing
            // the language, so every slot here must keep the same placeholders, in the same order,
            // as the matching slot in every other table.
            texts = new String[96];
            // The Spanish tap hint fits the same two-line shape as English.
            texts[0] = "TOQUE Y MANTENGA PARA DESGLOSE\nEVITA LOS BLOQUES NEGROS";
            texts[1] = "TOCA PARA COMENZAR";
            texts[2] = "TOCA PARA REVIVIR\n(Usuario Premium)";
            texts[3] = "TOCA PARA REVIVIR\n(Tu recompensa por jugar\ntodos los días)";
            texts[4] = "TOCA PARA REVIVIR\n(La recompensa del primer día)";
            texts[5] = "Juega el juego todos\nlos días para obtener\nUna Reanimación Gratis por Nivel";
            texts[6] = "¿SEGUNDA OPORTUNIDAD?\n(PARA RELOJ)\n";
            texts[7] = "TOCA PARA REINICIAR";
            // Same single %d as slot 8 in every table, so one caller passing the level number
            // works for all languages.
            texts[8] = "NIVEL %d\nPASADO";
            texts[9] = "LO MEJOR DE TU ANTERIOR : ";
            texts[10] = "TU NUEVO MEJOR";
            texts[11] = "RÉCORD MUNDIAL : %s\n(ESTE DIA)";
            texts[12] = "RÉCORD MUNDIAL : %s\n(ESTA SEMANA)";
            texts[13] = "WORLDWIDE RECORD : %s\n(ESTE MES)";
            texts[14] = "WORLDWIDE RECORD : %s\n(para todo el tiempo)";
            texts[15] = "Política de Privacidad";
            texts[16] = "INFORMACIÓN";
            texts[17] = "Diseño y programación por :\nJohn \"Falcon\" Doe.\n\nUso: libGDX\n\nFalcon Games es una pequeña\nempresa unipersonal fundada y dirigida\npor John \"Falcon\" Doe.";
            texts[18] = "(Pulse para continuar)";
            texts[19] = "PREMIUM";
            texts[20] = "Compre PREMIUM para eliminar\ntodos los banners y anuncios intersticiales.\n\nLos anuncios premiados para revivir la segunda\noportunidad siguen estando, pero usted obtiene\nUNA REVIVIDA ADICIONAL\n¡por cada nivel GRATIS!";
            texts[21] = "COMPRAR AHORA";
            texts[22] = "Quizas mas tarde";
            texts[23] = "¡Acabo de lanzar un NUEVO juego divertido!\n¿Quieres saber más?";
            texts[24] = "¡Mira! Aquí hay otro juego divertido";
            texts[25] = "Sí, intentémoslo.";
            texts[26] = "¿Te gusta\neste juego?";
            texts[27] = "Sí, me gusta";
            texts[28] = "No me gusta";
            texts[29] = "Valóralo";
            texts[30] = "Lo haré más tarde";
            // Built the same way as in the Russian table: only the store name differs between the
            // two branches.
            if (!GameContext.isIos())
            {
                texts[31] = "Si te gusta el juego, [#FFFF00]por favor[]\ntómate un momento\npara calificarlo en Google Play.\n\nSus [#FFFF00]'5 estrellas'[] y [#FFFF00]breve reseña[]\nme ayudarán mucho.\nGracias.";
            }
            else
            {
                texts[31] = "Si te gusta el juego, [#FFFF00]por favor[]\ntómate un momento\npara calificarlo en la AppStore.\n\nSus [#FFFF00]'5 estrellas'[] y [#FFFF00]breve reseña[]\nme ayudarán mucho.\nGracias.";
            }
            texts[32] = "To place your Best Scores in\nWorldwide High Scores Table\nand show it to all other players\nyou have to\nsign-in to Google Play Games\n";
            texts[33] = "Sign-in to Google Play Games";
            // Here the percent value comes first. The %d%% pair still takes one int and prints it
            // followed by a percent sign.
            texts[34] = "%d%% COMPLETADO";
            texts[35] = "Personaje";
            texts[36] = "ESPALDA";
            texts[37] = "OK";
            texts[38] = "Juega el juego %d días";
            texts[39] = "Juega el juego %d días seguidos";
            texts[44] = "Juega el juego %d días";
            texts[45] = "Juega el juego %d días seguidos";
            texts[40] = "Pase %d niveles";
            texts[41] = "Juega %d juegos";
            texts[42] = "Consigue %d puntos";
            texts[43] = "Completa %d niveles seguidos";
            texts[46] = "Cargando...";
            texts[47] = "¡Oferta especial! Precio regular :";
            texts[48] = "CONSIGUELO AHORA MISMO (%s)";
            texts[49] = "Your daily rank";
            texts[50] = "Rank";
            texts[51] = "TOP10";
            texts[52] = "(TODAY)";
            texts[53] = "(THIS WEEK)";
            texts[54] = "(THIS MONTH)";
            texts[55] = "(ALL-TIME)";
            texts[56] = "Rank in the Top3 at the end of the day and get Reward!";
            texts[57] = "Rank#";
            texts[58] = "Player";
            texts[59] = "Scores";
            texts[60] = "Change Your Name";
            texts[61] = "Enter Your Name";
            texts[62] = "Más juegos de Falcon Games";
            texts[63] = "TAP PARA REVIVIR\n(Regalo especial)";
            texts[64] = "Nivel %d\n¡COMPLETADO!";
            texts[65] = "FRACASADO";
            texts[66] = "TOQUE PARA SIGUIENTE";
            texts[67] = "¡Está hecho!";
            texts[68] = "Nuevo personaje: ¡Disponible!";
            texts[69] = "Abrir un nuevo personaje";
            // The same float rounding applies as in the other tables. 99.5 formats as "Completado
            // el: 100%", because Formatter rounds half up.
            texts[70] = "Completado el: %.0f%%";
            texts[71] = "...y ahora unas palabras\na los patrocinadores\nde este juego gratuito";
            texts[72] = "Desbloquea al azar";
            texts[73] = "Fue desbloqueado por ver anuncios";
            texts[74] = "Elige la app para compartir el juego";
            // The argument order stays int, int, String in every language, so the Spanish sentence
            // puts the level, score and game name in that order.
            texts[75] = "¡Mira! Pasé el nivel %d y conseguí %d puntos en %s. Intenta superarme. ;)";
            texts[76] = "¡Mira! Conseguí %d puntos en %s. Intenta superarme. ;)";
            texts[77] = "¡Mira! Juego a %s. Intenta superarme. ;)";
            texts[78] = "Я выпустил Новую Игру! Попробуешь?";
            texts[78] = "REGALO GRATIS %s(RECLAMAR)%s";
            texts[79] = "REGALO GRATIS EN %s%s%s";
            texts[80] = "RECLAMAR";
            texts[81] = "PRÓXIMO REGALO EN\n%s%s%s";
            // A String, an int and a String, like slot 82 in every table.
            texts[82] = "POR %s%d%s MONEDAS";
            texts[83] = "TU MISIÓN";
            texts[84] = "Recompensa: %d";
            texts[85] = "%sHECHO%s";
            texts[86] = "%sFALLIDO%s";
            texts[87] = "en %s";
            texts[88] = "sin perder una vida\n";
            texts[89] = "Rompe %d bloques\n";
            texts[90] = "Pasa %d niveles\n";
            texts[91] = "Anotar +%d puntos\n";
            texts[92] = "Consigue la Bola de Fuego\n%d veces\n";
            // The multi-line tutorial text keeps its two tag pairs; a missing [] would leave the
            // tag open into the text that follows.
            texts[93] = "¡Los bloques negros se pueden aplastar\ncon [#FAC200]Bola de Fuego[]!\nAplasta varios bloques de colores seguidos\ny ganarás el poder de [#FAC200]Bola de fuego[]\ndurante un tiempo";
            texts[94] = "Desbloquea por %s%d%s";
            texts[95] = "Fue desbloqueado con monedas";
        }
        else if (language == 3)
        {
            // Portuguese table, built in full on every call just like the others.
            texts = new String[96];
            texts[0] = "PRESSIONE E SEGURE PARA QUEBRAR\nEVITAR BLOCOS NEGROS";
            texts[1] = "TOQUE PARA COMEÇAR";
            texts[2] = "TOQUE PARA REVIVER\n(Usuário Premium)";
            texts[3] = "TOQUE PARA REVIVER\n(Sua recompensa por\njogar diariamente)";
            texts[4] = "TOQUE PARA REVIVER\n(A recompensa do primeiro dia)";
            texts[5] = "Jogue todos os dias\ne seja recompensado\nExtra reviver - em cada nível!";
            texts[6] = "SEGUNDA CHANCE?\n(PARA ASSISTIR)\n";
            texts[7] = "TOQUE PARA REINICIAR";
            texts[8] = "NÍVEL %d\nPASSADO";
            texts[9] = "SEU MELHOR ANTERIOR : ";
            texts[10] = "SEU NOVO MELHOR";
            texts[11] = "WORLDWIDE RECORD : %s\n(TODAY)";
            texts[12] = "WORLDWIDE RECORD : %s\n(THIS WEEK)";
            texts[13] = "WORLDWIDE RECORD : %s\n(THIS MONTH)";
            texts[14] = "WORLDWIDE RECORD : %s\n(ALL-TIME)";
            texts[15] = "Política de Privacidade";
            texts[16] = "Informação";
            texts[17] = "Design e programação por:\nJohn \"Falcon\" Doe.\n\nAlimentado por: libGDX\n\nO Falcon Games é um pequeno\nempresa de um homem fundada e dirigida\npor John \"Falcon\" Doe.";
            texts[18] = "(Toque para continuar)";
            texts[19] = "PREMIUM";
            texts[20] = "Compre PREMIUM para remover\ntodos os anúncios em banner\ne anúncios intersticiais.\n\nAnúncios premiados para reviver\numa segunda chance\nainda fica, mas você consegue\nUMA EXTRA REVIVE ADICIONAL\npor cada nível de GRAÇA!";
            texts[21] = "COMPRE AGORA";
            texts[22] = "Talvez mais tarde";
            texts[23] = "Acabei de lançar um NOVO jogo divertido!\nQuer saber mais?";
            texts[24] = "Ei olha! Aqui está outro jogo divertido";
            texts[25] = "Sim, vamos tentar";
            texts[26] = "Você gosta\ndeste jogo?";
            texts[27] = "Sim eu gosto";
            texts[28] = "Não gosto";
            texts[29] = "Avalie";
            texts[30] = "Vou fazer isso mais tarde";
            // The platform is checked again here, so each table picks its store text independently
            // at the moment it is loaded.
            if (!GameContext.isIos())
            {
                texts[31] = "Se você gosta do jogo, [#FFFF00]por favor[]\ntome um momento\npara avaliá-lo no Google Play.\n\nSua avaliação de [#FFFF00]'5 estrelas'[]\ne um [#FFFF00]breve feedback[]\nrealmente me ajudarão.\nObrigado!";
            }
            else
            {
                texts[31] = "Se você gosta do jogo, [#FFFF00]por favor[]\ntome um momento\npara avaliá-lo no AppStore.\n\nSua avaliação de [#FFFF00]'5 estrelas'[]\ne um [#FFFF00]breve feedback[]\nrealmente me ajudarão.\nObrigado!";
            }
            texts[32] = "To place your Best Scores in\nWorldwide High Scores Table\nand show it to all other players\nyou have to\nsign-in to Google Play Games\n";
            texts[33] = "Sign-in to Google Play Games";
            // %d%% as in the other tables, so with 40 this gives "40% CONCLUÍDO".
            texts[34] = "%d%% CONCLUÍDO";
            texts[35] = "PELES";
            texts[36] = "Voltar Atrás";
            texts[37] = "OK";
            texts[38] = "Jogue o jogo %d dias";
            texts[39] = "Jogue o jogo %d dias seguidos";
            texts[44] = "Jogue o jogo %d dias";
            texts[45] = "Jogue o jogo %d dias seguidos";
            texts[40] = "Passe %d níveis";
            texts[41] = "Jogue o jogo %d vezes";
            texts[42] = "Marque %d pontos";
            texts[43] = "Complete %d níveis consecutivos sem falhar";
            texts[46] = "Carregando...";
            texts[47] = "Oferta especial! Preço regular : ";
            texts[48] = "OBTENHA AGORA (%s)";
            texts[49] = "Your daily rank";
            texts[50] = "Rank";
            texts[51] = "TOP10";
            texts[52] = "(TODAY)";
            texts[53] = "(THIS WEEK)";
            texts[54] = "(THIS MONTH)";
            texts[55] = "(ALL-TIME)";
            texts[56] = "Rank in the Top3 at the end of the day and get Reward!";
            texts[57] = "Rank#";
            texts[58] = "Player";
            texts[59] = "Scores";
            texts[60] = "Change Your Name";
            texts[61] = "Enter Your Name";
            texts[62] = "Mais jogos da Falcon Games";
            texts[63] = "TOQUE PARA REVIVER\n(Presente especial)";
            texts[64] = "Nível %d\nCOMPLETADO!";
            texts[65] = "FALHAR";
            texts[66] = "TOQUE PARA SEGUINTE";
            texts[67] = "Pronto.";
            texts[68] = "Novo personagem: Aberto!";
            texts[69] = "Abra um novo personagem";
            texts[70] = "Concluído: %.0f%%";
            texts[71] = "...e agora uma palavra\npara os patrocinadores\ndeste jogo gratuito";
            texts[72] = "Desbloquear Aleatório";
            texts[73] = "Foi desbloqueado por ver anúncios";
            texts[74] = "Selecione o aplicativo para compartilhar o jogo";
            // The three placeholders are used in the same order as in every other table: int
            // level, int score, String game name.
            texts[75] = "Ei olha! Passei do nível %d e obtive %d pontuações em %s. Tente me vencer. ;)";
            texts[76] = "Ei olha! Eu obtive %d pontuações em %s. Tente me vencer. ;)";
            texts[77] = "Ei olha! Eu jogo em %s. Tente me vencer. ;)";
            texts[78] = "Meu NOVO jogo acabou de ser lançado. Toque para saber mais";
            texts[78] = "PRESENTE GRÁTIS %s(TAP AQUI)%s";
            texts[79] = "PRESENTE GRÁTIS EM %s%s%s";
            texts[80] = "PEGAR";
            texts[81] = "PRÓXIMO PRESENTE GRATUITO EM\n%s%s%s";
            // The fixed words wrap a String, int, String sequence; with "*", 50, "*" this gives
            // "PARA *50* MOEDAS".
            texts[82] = "PARA %s%d%s MOEDAS";
            texts[83] = "A SUA MISSÃO";
            texts[84] = "Recompensa: %d";
            texts[85] = "%sFEITO%s";
            texts[86] = "%sFALHADO%s";
            texts[87] = "para %s";
            texts[88] = "sem perder uma vida\n";
            texts[89] = "Quebre %d blocos\n";
            texts[90] = "Passe %d níveis\n";
            texts[91] = "Marque +%d pontos\n";
            texts[92] = "Pegue uma Bola de Fogo\n%d vezes\n";
            texts[93] = "Blocos pretos podem ser esmagados\ncom [#FAC200]Bola de Fogo[]!\nEsmague vários blocos coloridos em uma\nfileira e você ganhará o poder\nde [#FAC200]Bola de Fogo[] por um tempo.";
            texts[94] = "Desbloqueie por %s%d%s";
            texts[95] = "Foi desbloqueado por moedas";
        }
        else if (language == 4)
        {
            // French table, again a new 96-slot array that fully replaces the previous one.
            texts = new String[96];
            texts[0] = "APPUYER ET MAINTENIR POUR CASSER LES BLOCS\nÉVITE LES BLOCS NOIRS";
            texts[1] = "APPUYEZ POUR COMMENCER";
            texts[2] = "CONTINUER À PARTIR DU MÊME ENDROIT\n(Utilisateur Premium)";
            texts[3] = "CONTINUER À PARTIR DU MÊME ENDROIT\n(Votre récompense de jeu quotidienne)";
            texts[4] = "CONTINUER À PARTIR DU MÊME ENDROIT\n(La récompense du premier jour)";
            texts[5] = "Jouez au jeu tous les jours pour obtenir\nun essai supplémentaire\nà chaque niveau";
            texts[6] = "DEUXIÈME CHANCE?\n(PAR VUE)\n";
            texts[7] = "APPUYER POUR REDÉMARRER";
            texts[8] = "NIVEAU %d\nPASSÉ";
            texts[9] = "TON DERNIER RECORD : ";
            texts[10] = "TON NOUVEAU RECORD";
            texts[11] = "WORLDWIDE RECORD : %s\n(TODAY)";
            texts[12] = "WORLDWIDE RECORD : %s\n(THIS WEEK)";
            texts[13] = "WORLDWIDE RECORD : %s\n(THIS MONTH)";
            texts[14] = "WORLDWIDE RECORD : %s\n(ALL-TIME)";
            texts[15] = "Politique de confidentialité";
            texts[16] = "INFO";
            texts[17] = "Conception et programmation par :\nJohn \"Falcon\" Doe.\n\nPropulsé par : libGDX\n\nFalcon Games est une petite\nsociété unipersonnelle fondée et dirigée\npar John \"Falcon\" Doe.";
            texts[18] = "(Appuyez pour continuer)";
            texts[19] = "PRIME";
            texts[20] = "Achetez PREMIUM pour supprimer\ntoutes les bannières publicitaires\net les publicités interstitielles.\n\nLes annonces récompensées\nà la deuxième chance de relance\nrestent, mais vous obtenez\nUNE RÉANIMATION SUPPLÉMENTAIRE\npar niveau GRATUITEMENT !";
            texts[21] = "ACHETER MAINTENANT";
            texts[22] = "Peut-être plus tard";
            texts[23] = "Je viens de sortir un NOUVEAU jeu amusant !\nVouloir en savoir davantage?";
            texts[24] = "Hé regarde! Voici un autre jeu amusant";
            texts[25] = "Oui, essayons";
            texts[26] = "Aimez-vous\nce jeu?";
            texts[27] = "Oui j'aime ça";
            texts[28] = "N'aime pas";
            texts[29] = "Évaluer maintenant";
            texts[30] = "Je le ferai plus tard";
            if (!GameContext.isIos())
            {
                texts[31] = "Si vous aimez le jeu, [#FFFF00]s'il vous plaît[]\nprendre un moment\npour l'évaluer dans Google Play.\n\nVotre [#FFFF00]'5\u00a0étoiles'[] et [#FFFF00]courte critique[]\nva vraiment m'aider.\nMerci!";
            }
            else
            {
                texts[31] = "Si vous aimez le jeu, [#FFFF00]s'il vous plaît[]\nprendre un moment\npour l'évaluer dans AppStore.\n\nVotre [#FFFF00]'5 étoiles'[] et [#FFFF00]courte critique[]\nva vraiment m'aider.\nMerci!";
            }
            texts[32] = "To place your Best Scores in\nWorldwide High Scores Table\nand show it to all other players\nyou have to\nsign-in to Google Play Games\n";
            texts[33] = "Sign-in to Google Play Games";
            // With 40 this gives "40% TERMINÉ".
            texts[34] = "%d%% TERMINÉ";
            texts[35] = "PEAUX";
            texts[36] = "RETOUR";
            texts[37] = "D'ACCORD";
            texts[38] = "Jouez au jeu %d jours";
            texts[39] = "Jouez au jeu %d jours de suite";
            texts[44] = "Jouez au jeu %d jours";
            texts[45] = "Jouez au jeu %d jours de suite";
            texts[40] = "Passez %d niveaux";
            texts[41] = "Jouer le jeu %d fois";
            texts[42] = "Marquer %d points";
            texts[43] = "Terminez %d niveaux d'affilée";
            texts[46] = "Chargement...";
            texts[47] = "Offre spéciale! Prix habituel :";
            texts[48] = "OBTENEZ-LE MAINTENANT (%s)";
            texts[49] = "Your daily rank";
            texts[50] = "Rank";
            texts[51] = "TOP10";
            texts[52] = "(TODAY)";
            texts[53] = "(THIS WEEK)";
            texts[54] = "(THIS MONTH)";
            texts[55] = "(ALL-TIME)";
            texts[56] = "Rank in the Top3 at the end of the day and get Reward!";
            texts[57] = "Rank#";
            texts[58] = "Player";
            texts[59] = "Scores";
            texts[60] = "Change Your Name";
            texts[61] = "Enter Your Name";
            texts[62] = "Plus de jeux par Falcon Games";
            texts[63] = "CONTINUER À PARTIR DU MÊME ENDROIT\n(Cadeau spécial)";
            texts[64] = "Niveau %d\nCOMPLÉTÉ!";
            texts[65] = "ÉCHEC";
            texts[66] = "TOUCHEZ POUR SUIVANT";
            texts[67] = "C'est fait.";
            texts[68] = "Nouveau personnage : Ouvert !";
            texts[69] = "Ouvrir un nouveau personnage";
            texts[70] = "Complété: %.0f%%";
            texts[71] = "...et maintenant, un mot\npour les sponsors\nde ce jeu gratuit";
            texts[72] = "Déverrouiller aléatoire";
            texts[73] = "A été débloqué pour avoir regardé des publicités";
            texts[74] = "Sélectionnez l'application pour partager le jeu";
            texts[75] = "Hé regarde! J'ai passé le niveau %d et j'ai obtenu %d scores en %s. Essayez de me battre. ;)";
            texts[76] = "Hé regarde! J'ai obtenu %d\u00a0scores en %s. Essayez de me battre. ;)";
            texts[77] = "Hé regarde! Je joue à %s. Essayez de me battre. ;)";
            texts[78] = "Mon NOUVEAU jeu vient de sortir. Appuyez pour en savoir plus";
            texts[78] = "CADEAU GRATUIT %s(RÉCLAMER)%s";
            texts[79] = "CADEAU GRATUIT EN %s%s%s";
            texts[80] = "RÉCLAMER";
            texts[81] = "PROCHAIN CADEAU GRATUIT DANS\n%s%s%s";
            texts[82] = "POUR %s%d%s PIÈCES";
            texts[83] = "VOTRE MISSION";
            texts[84] = "Récompense: %d";
            texts[85] = "%sFAIT%s";
            texts[86] = "%sÉCHOUÉ%s";
            texts[87] = "pour %s";
            texts[88] = "sans perdre une vie\n";
            texts[89] = "Casser %d blocs\n";
            texts[90] = "Passer %d niveaux\n";
            texts[91] = "Marquer +%d scores\n";
            texts[92] = "Obtenez la Boule de Feu\n%d fois\n";
            // The tutorial text has two tag pairs, just like the other languages' slot 93.
            texts[93] = "Les blocs noirs peuvent être détruits\navec [#FAC200]Boule de Feu[]!\nCasser plusieurs blocs colorés à la suite,\net vous obtiendrez le pouvoir\nde [#FAC200]Boule de Feu[] pendant un certain temps";
            texts[94] = "Débloquez pour %s%d%s";
            texts[95] = "A été débloqué pour des pièces";
        }
        else if (language == 5)
        {
            // Italian is built by a helper instead of inline. The effect is the same: texts is
            // replaced by a new array with all 96 slots filled.
            loadItalian();
        }
        else
        {
            // Reached for 0, for any negative value and for anything above 5. English is therefore
            // also the fallback for unexpected numbers.
            loadEnglish();
        }
    }
    /**
     * Within this class, it is only called from loadLanguage with 5. Like every other table, it
     * replaces texts outright rather than merging into it.
     */
    private static void loadItalian()
    {
        // Same size as every other table, so getText indexes stay valid whichever language is
        // loaded.
        texts = new String[96];
        texts[0] = "PREMERE E TENERE PREMUTO PER SFONDARE\nEVITARE BLOCCHI NERI";
        texts[1] = "TOCCARE PER AVVIARE";
        texts[2] = "UN ALTRO TENTATIVO\n(PER PREMIUM)";
        texts[3] = "UN ALTRO TENTATIVO\n(PER GIOCARE OGNI GIORNO)";
        texts[4] = "UN ALTRO TENTATIVO\n(PREMIO DEL PRIMO GIORNO)";
        texts[5] = "Gioca ogni giorno e sarai ricompensato\nUn tentativo in più per ogni livello!";
        texts[6] = "SECONDA CHANCE?\n(GUARDARE)\n";
        texts[7] = "PREMERE PER RIAVVIARE";
        texts[8] = "LIVELLO %d\nSUPERATO";
        texts[9] = "IL TUO VECCHIO MIGLIORE : ";
        texts[10] = "IL TUO NUOVO MIGLIORE";
        texts[11] = "WORLDWIDE RECORD : %s\n(TODAY)";
        texts[12] = "WORLDWIDE RECORD : %s\n(THIS WEEK)";
        texts[13] = "WORLDWIDE RECORD : %s\n(THIS MONTH)";
        texts[14] = "WORLDWIDE RECORD : %s\n(ALL-TIME)";
        texts[15] = "Privacy";
        texts[16] = "INFO";
        texts[17] = "Design e programmazione di :\nJohn \"Falcon\" Doe.\nPowered by: libGDX\n\nFalcon Games è una piccola società\ndi un solo uomo fondata\ne gestita da John \"Falcon\" Doe.";
        texts[18] = "(Toccare per continuare)";
        texts[19] = "PREMIUM";
        texts[20] = "Acquista PREMIUM per rimuovere\nall banner pubblicitari e annunci interstiziali.\n\nRewarded annunci di seconda possibilità rivivere\nstill soggiorno,ma si ottiene \nONE EXTRA AGGIUNTIVO RIVIVERE \nper ogni livello GRATIS!";
        texts[21] = "ACQUISTA ORA";
        texts[22] = "Forse più tardi";
        texts[23] = "Ho appena rilasciato un NUOVO gioco divertente!\nVolete saperne di più?";
        texts[24] = "Ehi, guardate! Ecco un altro gioco divertente";
        texts[25] = "Sì, proviamo";
        texts[26] = "Ti piace\nquesto gioco?";
        texts[27] = "Sì, mi piace";
        texts[28] = "Non mi piace";
        texts[29] = "Vota";
        texts[30] = "Lo farò più tardi";
        if (!GameContext.isIos())
        {
            // The platform check works as in the other tables; this version adds an extra line
            // break after the first clause.
            texts[31] = "Se ti piace il gioco, \n[#FFFF00]per favore[]\nprenditi un momento per\nvalutarlo su Google Play.\n\nLa tua [#FFFF00]'5 Stelle'[]\ne [#FFFF00]breve recensione[]\nmi aiuterà molto. Grazie!";
        }
        else
        {
            texts[31] = "Se ti piace il gioco, \n[#FFFF00]per favore[]\nprenditi un momento per\nvalutarlo su AppStore.\n\nLa tua [#FFFF00]'5 Stelle'[]\ne [#FFFF00]breve recensione[]\nmi aiuterà molto. Grazie!";
        }
        texts[32] = "To place your Best Scores in\nWorldwide High Scores Table\nand show it to all other players\nyou have to\nsign-in to Google Play Games\n";
        texts[33] = "Sign-in to Google Play Games";
        texts[34] = "%d%% COMPLETATO";
        texts[35] = "PELLI";
        texts[36] = "INDIETRO";
        texts[37] = "OK";
        texts[38] = "Gioca il gioco %d giorni";
        texts[39] = "Giocare al gioco per %d giorni di fila";
        texts[44] = "Gioca il gioco %d giorni";
        texts[45] = "Giocare al gioco per %d giorni di fila";
        texts[40] = "Passa i livelli % d";
        texts[41] = "Eseguire il gioco %d volte";
        texts[42] = "Punteggio %d punti";
        texts[43] = "Completa %d livelli di fila";
        texts[46] = "Caricamento...";
        texts[47] = "Offerta speciale! Prezzo normale : ";
        texts[48] = "OTTENERE ORA (%s)";
        texts[49] = "Your daily rank";
        texts[50] = "Rank";
        texts[51] = "TOP10";
        texts[52] = "(TODAY)";
        texts[53] = "(THIS WEEK)";
        texts[54] = "(THIS MONTH)";
        texts[55] = "(ALL-TIME)";
        texts[56] = "Rank in the Top3 at the end of the day and get Reward!";
        texts[57] = "Rank#";
        texts[58] = "Player";
        texts[59] = "Scores";
        texts[60] = "Change Your Name";
        texts[61] = "Enter Your Name";
        texts[62] = "Altri giochi di Falcon Games";
        texts[63] = "UN ALTRO TENTATIVO\n(Regalo speciale)";
        texts[64] = "Livello %d\nCOMPLETATO!";
        texts[65] = "FALLITO";
        texts[66] = "TOCCARE PER CONTINUARE";
        texts[67] = "Fatto.";
        texts[68] = "Nuovo personaggio : Aperto!";
        texts[69] = "Aprire un nuovo personaggio";
        // Takes a float or double; 50.4 formats as "Completato: 50%".
        texts[70] = "Completato: %.0f%%";
        texts[71] = "...e ora una parola\nagli sponsor\ndi questo gioco gratuito";
        texts[72] = "Sblocco casuale";
        texts[73] = "È stato sbloccato per gli annunci";
        texts[74] = "Selezionare l'app per condividere il gioco";
        // The argument order is int, int, String, matching the English slot 75 so that one call
        // fits both.
        texts[75] = "Ehi, guardate! Ho superato il lvl %d e ho ottenuto %d punteggi in %s. Prova a battermi. ;)";
        texts[76] = "Ehi, guardate! Ho ottenuto %d punteggi in %s. Prova a battermi. ;)";
        texts[77] = "Ehi, guardate! Gioco in %s. Prova a battermi. ;)";
        texts[78] = "Il mio NUOVO gioco appena uscito. Tocca per saperne di più";
        texts[78] = "REGALO PER TE %s(OTTIENI)%s";
        texts[79] = "IL REGALO SARÀ ATTRAVERSO %s%s%s";
        texts[80] = "PRENDERE";
        texts[81] = "PROSSIMO REGALO ATTRAVERSO\n%s%s%s";
        texts[82] = "PER %s%d%s MONETE";
        texts[83] = "IL TUO COMPITO";
        texts[84] = "Premio: %d";
        texts[85] = "%sESEGUITO%s";
        texts[86] = "%sNON ESEGUITO%s";
        texts[87] = "in %s";
        texts[88] = "senza perdere la vita\n";
        texts[89] = "Rompere %d blocchi\n";
        texts[90] = "Completare %d livelli\n";
        texts[91] = "Ottieni +%d punteggi\n";
        texts[92] = "Ottieni la Palla di Fuoco\n%d volte\n";
        texts[93] = "I blocchi neri possono essere distrutti\nda una [#FAC200]Palla di Fuoco[]\nDistruggi diversi blocchi colorati di fila\ne otterrai il potere di\n[#FAC200]Palla di Fuoco[] per un po.";
        texts[94] = "Sblocca per %s%d%s";
        texts[95] = "È stato sbloccato per le monete";
    }
    /**
     * The fallback table. It is used for 0 and for any number that loadLanguage does not match.
     * Like loadItalian, it is only called from loadLanguage.
     */
    private static void loadEnglish()
    {
        // Each index from 0 to 95 is assigned below, so no getText call in range returns null once
        // English is loaded.
        texts = new String[96];
        texts[0] = "PRESS AND HOLD TO BREAK THROUGH\nAVOID BLACK BLOCKS";
        texts[1] = "TAP TO START";
        texts[2] = "TAP TO REVIVE\n(Premium User)";
        texts[3] = "TAP TO REVIVE\n(Your Daily Play Reward)";
        texts[4] = "TAP TO REVIVE\n(The First Day Reward)";
        texts[5] = "Play the game every day to get\nOne Free Revive per Level";
        texts[6] = "SECOND CHANCE?\n(FOR WATCH)\n";
        texts[7] = "TAP TO RESTART";
        // String.format(texts[8], 12) produces "LEVEL 12\nPASSED", which shows on two lines.
        texts[8] = "LEVEL %d\nPASSED";
        texts[9] = "YOUR PREVIOUS BEST : ";
        texts[10] = "YOUR NEW BEST";
        // With "5000" as the argument this gives "WORLDWIDE RECORD : 5000\n(TODAY)". The value is
        // a %s, so a number or a preformatted string both work.
        texts[11] = "WORLDWIDE RECORD : %s\n(TODAY)";
        texts[12] = "WORLDWIDE RECORD : %s\n(THIS WEEK)";
        texts[13] = "WORLDWIDE RECORD : %s\n(THIS MONTH)";
        texts[14] = "WORLDWIDE RECORD : %s\n(ALL-TIME)";
        texts[15] = "Privacy Policy";
        texts[16] = "INFO";
        texts[17] = "Design and programming by :\nJohn \"Falcon\" Doe.\n\nPowered by: libGDX\n\nFalcon Games is a small\none man company founded and run\nby John \"Falcon\" Doe.";
        texts[18] = "(Tap to continue)";
        texts[19] = "PREMIUM";
        texts[20] = "Buy PREMIUM to remove\nall banner ads and interstitial ads.\n\nRewarded ads to second chance revive\nstill stay, but You get\nONE ADDITIONAL EXTRA REVIVE\nper every level for FREE!";
        texts[21] = "BUY NOW";
        texts[22] = "Maybe later";
        texts[23] = "I just released a NEW fun game!\nWant to know more?";
        texts[24] = "Hey look! Here's another fun game";
        texts[25] = "Yes, let's try it";
        texts[26] = "Do You like\nthis game?";
        texts[27] = "Yes, I Like It";
        texts[28] = "Don't Like";
        texts[29] = "Rate It";
        texts[30] = "I will do it later";
        // Chooses between the two store wordings once, at load time. Calling isIos again later
        // does not change slot 31 until the table is reloaded.
        if (!GameContext.isIos())
        {
            texts[31] = "If you like the game, [#FFFF00]please[]\ntake a moment\nto rate it in Google Play.\n\nYour  [#FFFF00]'5 Stars'[] and [#FFFF00]short review[]\nwill really help me.\nThank You!";
        }
        else
        {
            texts[31] = "If you like the game, [#FFFF00]please[]\ntake a moment\nto rate it in AppStore.\n\nYour  [#FFFF00]'5 Stars'[] and [#FFFF00]short review[]\nwill really help me.\nThank You!";
        }
        texts[32] = "To place your Best Scores in\nWorldwide High Scores Table\nand show it to all other players\nyou have to\nsign-in to Google Play Games\n";
        texts[33] = "Sign-in to Google Play Games";
        // String.format(texts[34], 40) gives "40% COMPLETED".
        texts[34] = "%d%% COMPLETED";
        texts[35] = "SKINS";
        texts[36] = "BACK";
        texts[37] = "OK";
        texts[38] = "Play The Game %d days";
        // Slots 38 to 45 are patterns with one int each. The pairs 38/44 and 39/45 hold identical
        // English text, while the Russian table uses them for different plural forms.
        texts[39] = "Play The Game %d days a row";
        texts[44] = "Play The Game %d days";
        texts[45] = "Play The Game %d days a row";
        texts[40] = "Pass %d levels";
        texts[41] = "Play %d games";
        texts[42] = "Score %d points";
        texts[43] = "Complete %d levels a row";
        texts[46] = "Loading...";
        texts[47] = "Special Offer! Regular Price : ";
        // The %s receives a price string as given. No currency formatting happens here.
        texts[48] = "GET IT RIGHT NOW (%s)";
        texts[49] = "Your daily rank";
        texts[50] = "Rank";
        texts[51] = "TOP10";
        texts[52] = "(TODAY)";
        texts[53] = "(THIS WEEK)";
        texts[54] = "(THIS MONTH)";
        texts[55] = "(ALL-TIME)";
        texts[56] = "Rank in the Top3 at the end of the day and get Reward!";
        texts[57] = "Rank#";
        texts[58] = "Player";
        texts[59] = "Scores";
        texts[60] = "Change Your Name";
        texts[61] = "Enter Your Name";
        texts[62] = "More Games by Falcon Games";
        texts[63] = "TAP TO REVIVE\n(Special Gift)";
        texts[64] = "Level %d\nCOMPLETED!";
        texts[65] = "FAILED";
        texts[66] = "TOUCH TO NEXT";
        texts[67] = "Done.";
        texts[68] = "New character : Opened!";
        texts[69] = "Open a new character";
        // String.format(texts[70], 87.6) gives "Completed: 88%". Passing the int 87 instead throws
        // IllegalFormatConversionException.
        texts[70] = "Completed: %.0f%%";
        texts[71] = "...and now, a word\nto the sponsors\nof this free game";
        texts[72] = "Unlock Random";
        texts[73] = "Was unlocked for watching Ads";
        texts[74] = "Select app to share the game";
        texts[75] = "Hey look! I passed lvl %d and got %d scores in %s. Try to beat me. ;)";
        texts[76] = "Hey look! I got %d scores in %s. Try to beat me. ;)";
        texts[77] = "Hey look! I play in %s. Try to beat me. ;)";
        texts[78] = "My NEW game just released. Tap to learn more";
        texts[78] = "FREE GIFT %s(TAP HERE)%s";
        texts[79] = "FREE GIFT IN %s%s%s";
        texts[80] = "CLAIM";
        texts[81] = "NEXT FREE GIFT IN\n%s%s%s";
        // String.format(texts[82], "*", 50, "*") gives "FOR *50* COINS".
        texts[82] = "FOR %s%d%s COINS";
        texts[83] = "CURRENT MISSION";
        texts[84] = "Reward: %d";
        texts[85] = "%sDONE%s";
        texts[86] = "%sFAILED%s";
        texts[87] = "for %s";
        // Ends with \n, like slots 89 to 92, so callers can join these pieces into a multi-line
        // mission description without adding their own breaks.
        texts[88] = "without losing a life\n";
        texts[89] = "Blast %d blocks\n";
        texts[90] = "Pass %d levels\n";
        texts[91] = "Earn +%d scores\n";
        texts[92] = "Get the FireBall\n%d times\n";
        // Black blocks are described as breakable by the tagged power-up. Both tag pairs open with
        // [#FAC200] and close with [].
        texts[93] = "Black blocks can be smashed by a [#FAC200]FireBall[].\nSmash several colored blocks in a row\nand you will gain the power of [#FAC200]FireBall[]\nfor a while.";
        texts[94] = "Unlock for %s%d%s";
        // Last slot. An index of 96 or higher in getText would go past the end of every table.
        texts[95] = "Was unlocked for coins";
    }
}
